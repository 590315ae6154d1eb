/*
 * Keeps one shared session, created on first getInstance call, holding a default city
 * configuration and a mode that starts at 1.
 */
package com.melridex.mbsmap;

public final class AppSession {
	
	private static AppSession instance=null;
	public CityInfo config = null;
	public int mode = 1;
	
	public AppSession (){
		this.config = CityInfo.createDefault();
	}
	
	public static int transformChar(char ch){
		// Since ~ch equals -ch - 1, this returns 131 - ch.
		return ~ch + 132;
	}
	
	public static AppSession getInstance(){
		if(instance ==null)instance =new AppSession();
		return instance;
	}

}
