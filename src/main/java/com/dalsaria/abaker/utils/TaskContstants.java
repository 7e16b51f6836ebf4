/*
 * Distinct integer ids from 0 to 9, one for each named kind of background task.
 */
package com.dalsaria.abaker.utils;

public interface TaskContstants
{
	int DOWNLOAD_SHELF_FILE = 0;
	int REGISTRATION_TASK = 1;
	int CHECK_INTERNET_TASK = 2;
	int BOOK_JSON_PARSE_TASK = 3;
	int LOGIN_TASK = 4;
	int GET_PURCHASED_MAGAZINES_TASK = 5;
	int RESET_PASSWORD_TASK = 6;
	int CHECK_DOWNLOADER_MANAGER_TASK = 7;
	int REFRESH_TOKEN_ON_START_TASK = 8;
	int REFRESH_TOKEN_TASK = 9;

}
