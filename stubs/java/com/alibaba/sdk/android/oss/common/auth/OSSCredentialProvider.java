// Stand-in for the OSS SDK's credential source.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
