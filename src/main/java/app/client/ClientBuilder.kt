package app.client

/**
 * The kind-numbered HTTP client builder under the name its users import (IxnoTroViewModel builds
 * one of kind 7): the builder the SDK already sets up, app.network.DefaultClientBuilder.
 */
typealias ClientBuilder = app.network.DefaultClientBuilder
