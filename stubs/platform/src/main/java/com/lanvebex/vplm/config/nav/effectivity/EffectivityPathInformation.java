// Stand-in for the configuration effectivity results (stubs/: not the platform's own code).
package com.lanvebex.vplm.config.nav.effectivity;

/**
 * Stand-in for the configuration effectivity results.
 */
public class EffectivityPathInformation {

	public enum CfgEffectivityIntersectionCalculusResult {
		Succeeded, Failed
	}

	public enum CfgEffectivityValidity {
		Valid, Invalid
	}
}
