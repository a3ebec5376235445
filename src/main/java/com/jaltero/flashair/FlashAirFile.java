/*
 * Turns the raw text fields of one card listing row into a usable entry. The setters build a full
 * path, a byte count, readable size text, a directory flag and a year-month-day date.
 */
package com.jaltero.flashair;

import com.jaltero.util.CommonUtils;

final public class FlashAirFile {
	
	private String name;
	private  String date;
	private  String path;
	private long size;
	private boolean directory;
	private String sizeText;
	
	
	public final String getName() {
		return (this.name);
	}
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Joins the row's directory field and entry name with a slash; subfolder navigation and file
	 * URLs use this path.
	 */
	public final void setPath(String dir,String name){
		this.path = dir+"/"+name;
	}

	public String getSizeText() {
		return sizeText;
	}
	/**
	 * Parses the decimal byte count and stores only its formatted text; a non-numeric value makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public void setSizeText(String sizeText) {
		this.sizeText = CommonUtils.formatFileSize(Long.valueOf(sizeText));
	}
	
	public String getDate() {
		return (this.date);
	}
	/**
	 * The value is a packed 16-bit date: top 7 bits are years since 1980, next 4 the month, low 5
	 * the day. For example 17588 pads to 0100010 0101 10100, giving 34+1980, 5 and 20, stored
	 * unpadded as 2014-5-20.
	 */
	public void setDate(String date) {
		String result = Integer.toBinaryString(Integer.valueOf(date));
		int count = 16 - result.length();
		for (int j = 0; j < count; j++) {
		    result = '0' + result;
		}
		
		String year = result.substring(0, 7);
		String month = result.substring(7, 11);
		String day = result.substring(11);
		
		int dateYear = Integer.valueOf(year, 2)+1980;
		int dateMonth = Integer.valueOf(month, 2);
		int dateDay = Integer.valueOf(day, 2);
		
		this.date = dateYear+"-"+dateMonth+"-"+dateDay;
	}
	public String getPath() {
		return (this.path);
	}
	
	public void setAttributes(String attributes) {
		// Bit 4 (0x10) of the FAT attribute value, the 5th binary digit from the right, marks a directory.
		char[] attr = Integer.toBinaryString(Integer.valueOf(attributes)).toCharArray();
		int count = 0;
		for(int i=attr.length-1;i>=0;){
			count++;
			if(count == 5){
				if(attr[i] == '1'){
					directory =true;
				}else{
					directory =false;
				}
				return;
			}else{
				i--;
			}
		}
		directory =false;
	}
	public void setSize(String size) {
		this.size = Long.valueOf(size);
	}
	
	public final boolean isDirectory() {
		return directory;
	}
	
	public long getSize() {
		return size;
	}
	
}
