/*
 * Holds up to six service listeners, one main and five module slots, built through a step builder.
 * Builder.configure() returns a type that offers only mainServiceListener, and that call returns
 * the type holding the module setters and build(). So a typed call chain cannot reach build()
 * before setting the main listener. build() passes the builder to the constructor, which copies
 * each builder getter into a field of the config. For example,
 * configure().mainServiceListener(a).beaconServiceListener(b).build() yields a config whose main
 * and beacon getters return a and b, and whose other four getters return null.
 */
package com.dormeren.smartms.lib.core.api;

public class STWServiceConfig {

	private STWServiceListener mainServiceListener;
	private STWServiceListener geolocationServiceListener;
	private STWServiceListener beaconServiceListener;
	private STWServiceListener myBusinessServiceListener;
	private STWServiceListener voIPServiceListener;
	private STWServiceListener voIPACMServiceListener;

	/**
	 * Values are read once here, so later builder calls do not change a config that is already
	 * built.
	 */
	public STWServiceConfig(Builder builder) {
		mainServiceListener = builder.getMainServiceListener();
		geolocationServiceListener = builder.getGeolocationServiceListener();
		beaconServiceListener = builder.getBeaconServiceListener();
		myBusinessServiceListener = builder.getMyBusinessServiceListener();
		voIPServiceListener = builder.getVoIPServiceListener();
		voIPACMServiceListener = builder.getVoIPACMServiceListener();
	}

	public STWServiceListener getBeaconServiceListener() {
		return beaconServiceListener;
	}

	public STWServiceListener getGeolocationServiceListener() {
		return geolocationServiceListener;
	}

	public STWServiceListener getMainServiceListener() {
		return mainServiceListener;
	}

	public STWServiceListener getMyBusinessServiceListener() {
		return myBusinessServiceListener;
	}

	public STWServiceListener getVoIPACMServiceListener() {
		return voIPACMServiceListener;
	}

	public STWServiceListener getVoIPServiceListener() {
		return voIPServiceListener;
	}

	/**
	 * Each setter stores its argument and returns this builder, so calls chain; calling one twice
	 * keeps the last value, and nothing rejects null.
	 */
	public static class Builder implements IMainService<IModuleService<STWServiceConfig>>, IModuleService<STWServiceConfig> {

		private STWServiceListener mMainServiceListener;
		private STWServiceListener mGeolocationServiceListener;
		private STWServiceListener mBeaconServiceListener;
		private STWServiceListener mMyBusinessServiceListener;
		private STWServiceListener mVoIPServiceListener;
		private STWServiceListener mVoIPACMServiceListener;

		/**
		 * Private, so configure() is the only way to obtain a builder and the main-listener step
		 * comes first.
		 */
		private Builder() {
		}

		public static IMainService<IModuleService<STWServiceConfig>> configure() {
			return new Builder();
		}

		@Override
		public STWServiceConfig build() {
			return new STWServiceConfig(this);
		}

		public STWServiceListener getMainServiceListener() {
			return mMainServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> geolocationServiceListener(STWServiceListener listener) {
			this.mGeolocationServiceListener = listener;
			return this;
		}

		public STWServiceListener getGeolocationServiceListener() {
			return mGeolocationServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> beaconServiceListener(STWServiceListener listener) {
			this.mBeaconServiceListener = listener;
			return this;
		}

		public STWServiceListener getBeaconServiceListener() {
			return mBeaconServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> myBusinessServiceListener(STWServiceListener listener) {
			this.mMyBusinessServiceListener = listener;
			return this;
		}

		public STWServiceListener getMyBusinessServiceListener() {
			return mMyBusinessServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> voIPServiceListener(STWServiceListener listener) {
			this.mVoIPServiceListener = listener;
			return this;
		}

		public STWServiceListener getVoIPServiceListener() {
			return mVoIPServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> voIPACMServiceListener(STWServiceListener listener) {
			this.mVoIPACMServiceListener = listener;
			return this;
		}

		public STWServiceListener getVoIPACMServiceListener() {
			return mVoIPACMServiceListener;
		}

		@Override
		public IModuleService<STWServiceConfig> mainServiceListener(STWServiceListener listener) {
			this.mMainServiceListener = listener;
			return this;
		}
	}

	/**
	 * First step of the chain; T is the type returned after the main listener is set.
	 */
	public interface IMainService<T> {

		public T mainServiceListener(STWServiceListener listener);
	}

	/**
	 * Second step; every module setter returns this same type, so module listeners can be set in
	 * any order before build().
	 */
	public interface IModuleService<T> {

		public IModuleService<T> geolocationServiceListener(STWServiceListener listener);

		public IModuleService<T> beaconServiceListener(STWServiceListener listener);

		public IModuleService<T> myBusinessServiceListener(STWServiceListener listener);

		public IModuleService<T> voIPServiceListener(STWServiceListener listener);

		public IModuleService<T> voIPACMServiceListener(STWServiceListener listener);

		public STWServiceConfig build();
	}
}
