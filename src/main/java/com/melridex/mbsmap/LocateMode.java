/*
 * Names four location states: none, following, not following, and compass.
 */
package com.melridex.mbsmap;

/***
 * 
 *定位状态管理枚举类  
 *
 */
public enum LocateMode {
	LOCATE_NO,LOCATE_FOLLOW,LOCATE_NOT_FOLLOW,LOCATE_COMPASS;
}
