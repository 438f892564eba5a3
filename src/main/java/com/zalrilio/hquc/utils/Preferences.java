/*
 * Wraps one private SharedPreferences file as a lazily created singleton and adds helpers that
 * store whole objects as Base64 text. init must receive the Application before the first
 * getInstance call, because the constructor opens the file through it. Later init calls do not
 * affect an instance already built.
 */
package com.zalrilio.hquc.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Preferences {
	private static Preferences instance = null;
    private static Application application;

    /**
     * Name of the backing preferences file; changing it points the app at a separate, empty store.
     */
    String prefsName = "TaiUPreferences";

	private SharedPreferences prefs;

    private Preferences() {
        prefs= application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }

    public static void init(Application app){
        application = app;
    }
	
	public void putBoolean(String key, boolean value) {
		Editor editor = this.prefs.edit();
		editor.putBoolean(key, value);
		// apply writes to disk asynchronously and returns at once, unlike putString, which commits
		// synchronously.
		editor.apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return this.prefs.getBoolean(key, defValue);
	}

    public void putInt(String key, int value) {
        Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }
	
	public void putString(String key, String value) {
		Editor editor = this.prefs.edit();
		editor.putString(key, value);
		// commit blocks until the write finishes; putObject also stores through this path.
		editor.commit();
	}

	public String getString(String key, String defaultvalue) {
		return this.prefs.getString(key, defaultvalue);
	}   
	
	/**
	 * Serializes the object with Java serialization, Base64-encodes the bytes and saves them
	 * through putString. If the object is not Serializable, the IOException is logged and nothing
	 * is stored. A null object leaves any earlier value untouched.
	 */
	public void putObject(String key, Object object) {
		if (object == null) 
			return;
		 final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 ObjectOutputStream oos = null;
	   	 try {
	            oos = new ObjectOutputStream(baos);
	            oos.writeObject(object);
	            this.putString(key,new String(Base64Utils.encode(baos.toByteArray())));
	        } catch (final IOException e) {
				Logger.error("putPreferencesObj", e);
	        } finally {
				try {
					if (baos!= null) {
						baos.close();
					}
				} catch (IOException e) {
					Logger.error("putPreferencesObj", e);
				}
		        try {
					if (oos != null) {
						oos.close();
					}
				} catch (IOException e) {
					Logger.error("putPreferencesObj", e);
				}
	        }	         
	}

	public Object getObject(String key) {
		// An absent or empty entry returns null before any decoding is tried.
		String str = this.getString(key,"");
		
		if (TextUtils.isEmpty(str))
			return null;
		
		byte[] bs = Base64Utils.decode(str);
		
		Object obj = null;	
		ByteArrayInputStream bais = new ByteArrayInputStream(bs);   
		ObjectInputStream ois = null; 
		
		// Reverses putObject. A class that can no longer be found, or a corrupt or unreadable
		// stream, is logged and yields null rather than throwing.
		try {
			ois = new ObjectInputStream(bais);
		    try {
		    	obj = ois.readObject();
			} catch (ClassNotFoundException e) {
				Logger.error("getPreferencesObj", e);
			}
		    ois.close();
		    bais.close();
		} catch (StreamCorruptedException e) {
			Logger.error("getPreferencesObj", e);
		} catch (IOException e) {
			Logger.error("getPreferencesObj", e);
		}
		
		return obj;
	}  
}
