package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.log.Logger;

import java.util.StringTokenizer;

/**
 * Immutable line color entry, identified either by a line id or by a network name.
 */
public class TCLineMacaroon {
	
	
	
	
	
	// ATTRIBUTES
	// ==========
	
	private final int lineId;
	private final String network;
	private final String hexColorBackground;
	private final String hexTextColor;
	
	
	
	
	
	// CONSTRUCTORS
	// ============
	
	/**
	 * Constructor
	 */
	private TCLineMacaroon(
			final int lineId, 
			final String network, 
			final String hexColorBackground, 
			final String hexTextColor) {
		this.lineId = lineId;
		this.network = network;
		this.hexColorBackground = hexColorBackground;
		this.hexTextColor = hexTextColor;
	}
	
	
	
	
	
	// FACTORY
	// =======
	
	/**
	 * Build a macaroon from a "lineId;network;backgroundColor;textColor" seed.
	 * 
	 * @param seed
	 * @return the macaroon, or null if the seed is empty or malformed
	 */
	public static TCLineMacaroon fromStringSeed(String seed) {
		TCLineMacaroon macaroon;
		if(seed != null && !seed.isEmpty()) {
			// clean string and create tokenizer to parse fields
			final StringTokenizer tokenizer = new StringTokenizer(seed.replaceAll("\\s", ""), ";");
			try {
				// retrieve attributes from tokenizer
				int lineId = Integer.valueOf(tokenizer.nextToken());
				String network = tokenizer.nextToken();
				String hexColorBackground = tokenizer.nextToken();
				// Tokens after the fourth are ignored, and StringTokenizer skips empty fields, so
				// ";;" does not count as a missing field.
				String hexTextColor = tokenizer.nextToken();
				// initialize object
				macaroon = new TCLineMacaroon(lineId, network, hexColorBackground, hexTextColor);
			} catch (Exception e) {
				Logger.getLogger().e("TCLineMacaroon", "malformed seed: " + seed, e);
				macaroon = null;
			}
			
		} else {
			macaroon = null;
		}
		return macaroon;
	}
	
	
	
	
	// PROPERTIES
	// ==========
	
	/**
	 * @return the lineId
	 */
	public int getLineId() {
		return lineId;
	}

	/**
	 * @return the network
	 */
	public String getNetwork() {
		return network;
	}
	
	/**
	 * @return the hexColorBackground
	 */
	public String getHexColorBackground() {
		return hexColorBackground;
	}
	
	/**
	 * @return the hexTextColor
	 */
	public String getHexTextColor() {
		return hexTextColor;
	}
	
	
}
