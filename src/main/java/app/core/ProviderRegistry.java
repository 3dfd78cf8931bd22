/*
 * Holds a fixed table of service providers, built once inside a lazily created shared instance and
 * looked up by name without regard to case.
 */
package app.core;

import com.telteno.key.internal.pojo.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public final class ProviderRegistry {
	private static ProviderRegistry instance = null;
	public Map<String, ServiceProvider> providers;

	private ProviderRegistry() {
		providers = new HashMap<>();

        // Each entry is keyed by the same id given as the provider's first constructor argument.
        providers.put("retail", new ServiceProvider("retail", R.drawable.telteno_key, "#00baff", "https://activation.example/activate/v2/retail/provision_license?client_os=mob-android&redirect_url=http://127.0.0.1&product_category=PASSWORD", "https://support.example", "FI", "6661000"));

		providers.put("security_z", new ServiceProvider("security_z", R.drawable.security_z_logo, "#00BAFF", "https://activation-jp.example/activate/v2/security_z/provision_license?client_os=mob-android&redirect_url=http://127.0.0.1&product_category=PASSWORD", "https://partner-one.example/support/", "JP", "77730"));
		providers.put("tokai_safe", new ServiceProvider("tokai_safe", R.drawable.tokai_safe_logo, "#1fbbfc", "https://activation-jp.example/activate/v2/tokai_safe/provision_license?client_os=mob-android&redirect_url=http://127.0.0.1&product_category=PASSWORD", "http://www.partner-two.example/", "JP", "77470"));


	}

	public static ProviderRegistry getInstance() {
		// Created on first request; every later call returns that same instance.
		if (instance == null) {
			instance = new ProviderRegistry();
		}

		return instance;
	}

	/**
	 * Scans keys linearly with equalsIgnoreCase, so "RETAIL" finds the retail entry; returns null
	 * when nothing matches, and a null providerName throws NullPointerException.
	 */
	public ServiceProvider findProvider(String providerName) {
		for( String key : this.providers.keySet() ) {
			if( providerName.equalsIgnoreCase(key) ){
				return this.providers.get(key);
			}
		}

		return null;
	}

}
