/*
 * Lists result codes for network, local-file, download, city-code, DOM and mall-list failures,
 * with Error_OK meaning success.
 */
package com.melridex.mbsmap;

/**
 * 错误代码
 */
public enum ErrorCode
{
	Error_OK,//无错误
	Error_No_Net,
	Error_No_LocalFile,
	Error_No_LocalFile_NoType,
	Error_LocalFilePath_Error,
	Error_ParseLocalFile_Exception,
	Error_GetdatafromLocalfile_Fail,
	Error_Download_Fail,
	Error_Download_WithNet_Fail,
	Error_CityCode_Not_Equal,
	Error_DomNull,
	Error_ParseMallDom_Failed,
	Error_MallList_Null,
	Error_initCityMallListByType,
}
