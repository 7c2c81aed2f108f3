package app.oidc

/** Listener that OpenIDConnectManager keeps for the OpenID Connect flows (set by its user). */
interface OpenIDConnectListener
