/*
 * Loads line color pairs from a string-array resource once and applies them to TextViews that
 * display line numbers. The static block parses each "lineId;network;background;text" entry with
 * TCLineMacaroon.fromStringSeed and files it by line id, or by network name when the id is -1.
 * Lookups then go through the two maps, and the color getters turn the stored hex strings into
 * color ints with black as the fallback. loadTCLineMacaroonOnView first applies default colors and
 * then overrides them according to the line's network read from the database.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;

import java.util.HashMap;

/**
 * All members are static; the maps are filled when the class is first used, so the application
 * context must exist by then.
 */
public class TCLineMacaroonManager {

	

	// CONSTANTS
	// =========
	
	private static Context CONTEXT = G.app.context;
	/**
	 * Keyed by the line id as a decimal string, e.g. seed "12;X;#FF0000;#FFFFFF" is stored under
	 * "12".
	 */
	private static HashMap<String, TCLineMacaroon> LINE_MACAROON_MAP_BY_LINE_ID;
	/**
	 * Keyed by network name with whitespace removed, since seeds have all whitespace stripped
	 * before parsing; a repeated key keeps the last entry.
	 */
	private static HashMap<String, TCLineMacaroon> LINE_MACAROON_MAP_BY_NETWORK;
	
	
	// STATIC
	// ======
	
	static {
		LINE_MACAROON_MAP_BY_LINE_ID = new HashMap<String, TCLineMacaroon>();
		LINE_MACAROON_MAP_BY_NETWORK = new HashMap<String, TCLineMacaroon>();
		final String[] lineMacaroons = CONTEXT.getResources().getStringArray(R.array.tc_line_macaroon);
		for (String lineMacaroon : lineMacaroons) {
			final TCLineMacaroon tcLineMacaroon = TCLineMacaroon.fromStringSeed(lineMacaroon);
			// Empty or malformed entries give null, which fromStringSeed has already logged, and
			// are skipped.
			if (tcLineMacaroon == null) {
				// empty or malformed seed
				continue;
			}
			int lineId = tcLineMacaroon.getLineId();
			// A line id of -1 marks an entry that applies to a whole network.
			if (lineId != -1) {
				LINE_MACAROON_MAP_BY_LINE_ID.put(String.valueOf(lineId), tcLineMacaroon);
			} else {
				LINE_MACAROON_MAP_BY_NETWORK.put(tcLineMacaroon.getNetwork(), tcLineMacaroon);
			}
		}
	}
	
	/**
	 * 
	 * @param lineId
	 * @return
	 */
	public static TCLineMacaroon getTCLineMacaroonByLineId(int lineId) {
		// Returns null when no seed had that line id.
		return LINE_MACAROON_MAP_BY_LINE_ID.get(String.valueOf(lineId));
	}
	
	/**
	 * 
	 * @param network
	 * @return
	 */
	public static TCLineMacaroon getTCLineMacaroonByNetwork(String network) {
		// clean network string; remove all spaces
		network = network.replaceAll("\\s", "");
		// Whitespace is removed here too, so a name "A B" matches a seed written as either "A B"
		// or "AB".
		return LINE_MACAROON_MAP_BY_NETWORK.get(network);
	}
	
	/**
	 * 
	 * @param lineId
	 * @return
	 */
	public static int getTCLineMacaroonBackgroundColorByLineId(int lineId) {
		// Stays black unless a macaroon exists and its hex string parses with Color.parseColor,
		// which accepts forms such as "#RRGGBB"; a bad string falls back to black after printing
		// the stack trace.
		int result = Color.BLACK;
		TCLineMacaroon macaroon = getTCLineMacaroonByLineId(lineId);
		if (macaroon != null) {
			String strHexColor = macaroon.getHexColorBackground();
			if (strHexColor != null) {
				try {
					result = Color.parseColor(strHexColor);
				} catch (IllegalArgumentException e) {
					result = Color.BLACK;
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param lineId
	 * @return
	 */
	public static int getTCLineMacaroonTextColorByLineId(int lineId) {
		// Same fallback rules as the background getter, using the text color.
		int result = Color.BLACK;
		TCLineMacaroon macaroon = getTCLineMacaroonByLineId(lineId);
		if (macaroon != null) {
			String strHexColor = macaroon.getHexTextColor();
			if (strHexColor != null) {
				try {
					result = Color.parseColor(strHexColor);
				} catch (IllegalArgumentException e) {
					result = Color.BLACK;
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param network
	 * @return
	 */
	public static int getTCLineMacaroonBackgroundColorByNetwork(String network) {
		// Same as the line-id background getter, but looked up by network name.
		int result = Color.BLACK;
		TCLineMacaroon macaroon = getTCLineMacaroonByNetwork(network);
		if (macaroon != null) {
			String strHexColor = macaroon.getHexColorBackground();
			if (strHexColor != null) {
				try {
					result = Color.parseColor(strHexColor);
				} catch (IllegalArgumentException e) {
					result = Color.BLACK;
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param network
	 * @return
	 */
	public static int getTCLineMacaroonTextColorByNetwork(String network) {
		// Same as the line-id text getter, but looked up by network name.
		int result = Color.BLACK;
		TCLineMacaroon macaroon = getTCLineMacaroonByNetwork(network);
		if (macaroon != null) {
			String strHexColor = macaroon.getHexTextColor();
			if (strHexColor != null) {
				try {
					result = Color.parseColor(strHexColor);
				} catch (IllegalArgumentException e) {
					result = Color.BLACK;
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param view
	 * @param line
	 */
	public static void loadTCLineMacaroonOnView(TextView view, oLine line) {
		// Defaults: no square resize, centered text, black background and white text.
		loadTCLineMacaroonOnView(view, line, false, true, android.R.color.black, android.R.color.white);
	}

	/**
	 * 
	 * @param view
	 * @param line
	 * @param resizeViewAsSquare
	 * @param centerTextInView
	 */
	public static void loadTCLineMacaroonOnView(TextView view, oLine line, boolean resizeViewAsSquare, boolean centerTextInView) {
		loadTCLineMacaroonOnView(view, line, resizeViewAsSquare, centerTextInView, android.R.color.black, android.R.color.white);
	}
	
	/**
	 * 
	 * @param view
	 * @param line
	 * @param resizeViewAsSquare
	 * @param centerTextInView
	 * @param defaultBgColor
	 * @param defaultTextColor
	 */
	public static void loadTCLineMacaroonOnView(TextView view, oLine line, boolean resizeViewAsSquare, boolean centerTextInView, int defaultBgColor, int defaultTextColor) {
		
		// Measures with unspecified specs and sets both width and height to the measured width,
		// giving a square as wide as its content.
		if (resizeViewAsSquare) {
			// set to view for a square format
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredWidth(), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			view.setLayoutParams(params);
		}
		
		if (centerTextInView) {
			view.setGravity(Gravity.CENTER);
		}
		
		// set default colors;
		view.setBackgroundColor(CONTEXT.getResources().getColor(defaultBgColor));
		// Defaults are color resource ids resolved through the application context, then
		// overridden below only when a matching macaroon exists.
		view.setTextColor(CONTEXT.getResources().getColor(defaultTextColor));
		
		// change colors according macaroons
		if(line != null) {
			// Empty names mean no override, so a line whose network is missing from the database
			// keeps the defaults.
			String networkName = "";
			String transporModeName = "";
			oNetwork network = G.app.getDB().getNetwork(line.getNetworkId());
			if(network != null) {
				networkName = network.getName();
			}
			oTransportMode transportMode = G.app.getDB().getTransportMode(line.getTransportModeId());
			if(transportMode != null) {
				transporModeName = transportMode.getName();
			}
			if(!networkName.equals("")) {
				// This network uses only per-line macaroons, keyed by the line's id.
				if(networkName.equals("STAS")) {
					if(getTCLineMacaroonByLineId(line.getId()) != null) {
						view.setBackgroundColor(getTCLineMacaroonBackgroundColorByLineId(line.getId()));
						view.setTextColor(getTCLineMacaroonTextColorByLineId(line.getId()));
					}
				} else if(networkName.equals("TCL")) {
					// For this network, a line numbered "RX" uses its per-line macaroon, and other
					// lines use the network macaroon.
					if (line.getNumber().equals("RX")) {
						if(getTCLineMacaroonByLineId(line.getId()) != null) {
							view.setBackgroundColor(getTCLineMacaroonBackgroundColorByLineId(line.getId()));
							view.setTextColor(getTCLineMacaroonTextColorByLineId(line.getId()));
						}
						
					} else if (getTCLineMacaroonByNetwork(networkName) != null) {
						view.setBackgroundColor(getTCLineMacaroonBackgroundColorByNetwork(networkName));
						// When the parent is the hour-stop number panel, the parent gets the same
						// background and the view is widened to the parent's width.
						if(((View)view.getParent()).getId() == R.id.hourstop_applet_line_number_panel) {
							((View)view.getParent()).setBackgroundColor(getTCLineMacaroonBackgroundColorByNetwork(networkName));
							if(view.getWidth() < ((View)view.getParent()).getWidth())
								view.setWidth(((View)view.getParent()).getWidth());
						}
						view.setTextColor(getTCLineMacaroonTextColorByNetwork(networkName));
					}
				} else if(networkName.equalsIgnoreCase("Trains Express Régionaux")) {
					// use the network macaroon and show "TER" when the line has no number
					if (getTCLineMacaroonByNetwork(networkName) != null) {
						view.setBackgroundColor(getTCLineMacaroonBackgroundColorByNetwork(networkName));
						view.setTextColor(getTCLineMacaroonTextColorByNetwork(networkName));
					}
					// An empty line number is replaced by the text "TER".
					if(line.getNumber().equals("")) {
						view.setText("TER");
					}
				} else {
					// Any other network uses its network-wide macaroon when one exists.
					if (getTCLineMacaroonByNetwork(networkName) != null) {
						view.setBackgroundColor(getTCLineMacaroonBackgroundColorByNetwork(networkName));
						view.setTextColor(getTCLineMacaroonTextColorByNetwork(networkName));
					}
				}
			}
		}
		
		
	}
	
}
