// Stand-in for the OSS SDK's temporary (STS) credentials; it keeps what it is given.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {

    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }
}
