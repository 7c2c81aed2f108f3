package app.mybusiness;

import app.download.UrlProvider;

/**
 * Holds a single URL and exposes it as a {@link UrlProvider}.
 */
public final class TokenParams implements UrlProvider {
    /**
     * Returned unchanged by getUrl; may be null.
     */
    public final String url;

    public TokenParams(String tokenUrl){
        this.url = tokenUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
