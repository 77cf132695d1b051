// Stand-in for the OSS SDK's upload result; the callers read nothing from it.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
