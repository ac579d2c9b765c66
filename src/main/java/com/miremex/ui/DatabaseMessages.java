package com.miremex.ui;

import com.miremex.util.NLS;

public class DatabaseMessages extends NLS
{
    // Field names are bound to the message bundle keys by name
    public static String m;
    public static String f;
    public static String h;
    public static String b;
    public static String n;
    public static String k;
    public static String a;
    public static String unknownError;

    private static final String BUNDLE_NAME = "com.miremex.internal.database.database_messages";

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, DatabaseMessages.class);
	}

	private DatabaseMessages()
	{
	}
}
