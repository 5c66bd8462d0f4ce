/*
 * String constants used as keys, mostly short codes such as q, r or ll. The interface extends
 * nothing and declares no methods, so each key is reached as TmbQueryKey.NAME or by implementing
 * it.
 */
package com.branerex.value;

public interface TmbQueryKey {
	/**
	 * Apart from the PERM_ values, every key string in this interface is distinct. A new key must
	 * not reuse an existing one: r, for example, is already RADIUS and c is already CAT_NATURE.
	 */
	public static final String ID 	 = "id";
	public static final String EID	 = "eid";
	public static final String MID 	 = "mid";
	public static final String PAGE  = "page";
	public static final String LID	 = "lid";
	public static final String BID	 = "bid";
	public static final String UID	 = "uid";
	public static final String REF	 = "ref";
	public static final String REF_POS	 = "ref_pos";
	public static final String TABLE = "table";
	
	/**
	 * PERM_0 to PERM_2 are the only values declared here for PERM. They are strings, not ints, so
	 * compare them with equals.
	 */
	public static final String PERM = "perm";
	public static final String PERM_0 = "0";
	public static final String PERM_1 = "1";
	public static final String PERM_2 = "2";
	
	public static final String TS 	= "ts";
	/**
	 * TS_PRV and UID_PRV are the TS and UID key strings with the suffix _prv appended.
	 */
	public static final String TS_PRV  = "ts_prv";
	public static final String UID_PRV = "uid_prv";
	public static final String TIME_KEY = "tk";
	
	public static final String Q = "q";
	public static final String CITY = "city";
	public static final String DM 	= "dm";
	public static final String RG_SUB 	= "rg_sub";
	public static final String POS  	= "pos";
	public static final String RADIUS  	= "r";
	public static final String LATLNG  	= "ll";
	public static final String CATEGORIES = "cs";
	public static final String CAT_FORM = "cf";
	public static final String CAT_NATURE = "c";
	public static final String CAT_PEOPLE = "cp";
	
	public static final String DATE_A  = "da";
	public static final String DATE_B  = "db";
	public static final String TIME_A  = "ta";
	public static final String TIME_B  = "tb";
	public static final String COUNT   = "cnt";
	
	public static final String TID	 = "tid";
	public static final String WALKIN	 = "w";
	public static final String EXID	 = "exid";
	public static final String ID_TRXN = "id_trxn";
	public static final String ID_STOCK = "id_stock";
	public static final String MODE  = "m";
	public static final String SCREEN  = "screen";
	public static final String NEARBY = "n";
	public static final String REMOVE = "remove";
	
	public static final String LANG = "lang";
	
	public static final String TASK = "task";
	public static final String URL = "url";
	public static final String URI = "uri";
	public static final String ACTION = "act";
	public static final String VERSION = "v";
	public static final String REGION = "rg";
}
