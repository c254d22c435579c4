package com.fentedex.android.enums;

import android.content.Context;

import com.fentedex.android.R;

/**
 * Enum des differents Pays.
 * 
 */
public enum Country {

	/* Country */
	France,

	Germany,

	Spain;

	/**
	 * Retourne la position (dans le tableau des noms des countrys) du code du
	 * pays.
	 */
	public static int getNamePositionCountryFromCode(Context context, String codeCountry) {
		String[] codeArray = context.getResources().getStringArray(R.array.country_code);
		int index;
		for (index = 0; index < codeArray.length; index++) {
			// A null code never matches and yields -1; with duplicate codes the first position
			// wins.
			if (codeArray[index].equals(codeCountry)) {
				return index;
			}
		}
		return -1;
	}

	public static String getNameCountry(Context context, String codeCountry) {
		String[] nameArray = context.getResources().getStringArray(R.array.country_name);
		// The index comes from country_code but is read from country_name, so both arrays must
		// list the same countries in the same order.
		int index = getNamePositionCountryFromCode(context, codeCountry);

		if (index == -1) {
			return "";
		}
		return nameArray[index];
	}

	/**
	 * Retourne la position (dans le tableau des noms des countrys) du nom du
	 * pays.
	 */
	public static int getNamePositionCountryFromName(Context context, String nameCountry) {
		String[] nameArray = context.getResources().getStringArray(R.array.country_name);
		int index;
		for (index = 0; index < nameArray.length; index++) {
			if (nameArray[index].equals(nameCountry)) {
				return index;
			}
		}
		return -1;
	}

	public static String getCodeCountry(Context context, String nameCountry) {
		int index = getNamePositionCountryFromName(context, nameCountry);
		String[] codeArray = context.getResources().getStringArray(R.array.country_code);

		// An unknown or null name gives an empty string, never null.
		if (index == -1) {
			return "";
		}
		return codeArray[index];
	}
}
