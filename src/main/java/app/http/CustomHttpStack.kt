package app.http

import net.gotev.uploadservice.http.impl.HurlStack

/**
 * The upload service's stack set up by the SDK: connections are the app's HttpUploadConnection,
 * which follows redirects, reads with a 30 s timeout and takes the app's TLS socket factory when
 * the request asks for TLS.
 */
class CustomHttpStack : HurlStack(true, 30000)
