/*
 * Holds the upload content provider's authority string as one shared constant.
 */
package com.veltaro.upload;

public class UploadProviderAuthorityInstance
{
    public static final String CONTENT_AUTHORITY = "com.veltaro.provider.Uploads";
}
