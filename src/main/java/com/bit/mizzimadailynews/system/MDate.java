/*
 * Date helpers for strings whose first ten characters are yyyy-MM-dd, read through the fixed
 * substrings 0–4, 5–7 and 8–10. getDate turns such a string into local midnight, and isToday,
 * filterList, filterList2 and different3 build on it. different, different2 and compare instead
 * count days approximately, as 365 per year and 30 per month. Strings shorter than ten characters
 * or with non-digits in those spots throw from substring or parseInt.
 */
package com.bit.mizzimadailynews.system;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MDate
{
	/**
	 * Compares both dates formatted as "d MMMM, yyyy", so the time of day plays no part.
	 */
	static public boolean isToday(String _datestring)
	{
		SimpleDateFormat dateFormatter =new SimpleDateFormat( "d MMMM, yyyy");
		
		Date today = new Date();
		Date d = getDate(_datestring);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(d);
		
		String date = dateFormatter.format(d);
		String todayDate = dateFormatter.format(today);
		Log.i("MyDate",date +" == "+ todayDate);
		return date.equalsIgnoreCase(todayDate);
	}
	
	/**
	 * Subtracts year, month and day separately and weights them; one year and two months back on
	 * the same day gives 365 + 60 = 425, and a future date gives a negative value.
	 */
	static public int different(String _datestring)
	{	
		int ryear,rmonth,rday;
		int year =  Integer.parseInt(_datestring.substring(0, 4));
		int month = Integer.parseInt(_datestring.substring(5,7));
		int day = Integer.parseInt(_datestring.substring(8,10));
		
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth= c.get(Calendar.MONTH);
		int cday= c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so it is raised by one to match the 1-based month in the
		// string.
		cmonth++;
		ryear = cyear - year;
		rmonth = cmonth - month;
		rday = cday - day;
		
		Log.e("diff","ryear = "+cyear+" - "+ year + " = "+ryear);		
		Log.e("diff","rmonth = "+cmonth+" - "+ month + " = "+rmonth);		
		Log.e("diff","rday = "+cday+" - "+ day + " = "+rday);		
		
		int total = (ryear*365) + (rmonth*30)+rday;
		Log.e("diff",""+total+"..");
		
		return total;
	}
	
	
	/**
	 * Numbering starts with Monday as 1 and ends with Sunday as 7, unlike Calendar.DAY_OF_WEEK
	 * where Sunday is 1; any other value returns null.
	 */
	static public String getDateOfWeek(int day)
	{
		String sday=null;
		
		switch(day)
		{
		  case 1:
			  sday = "Monday";
			  break;
		  case 2:
			  sday = "Tuesday";
			  break;
		  case 3:
			  sday = "Wednesday";
			  break;
		  case 4:
			  sday = "Thursday";
			  break;		  
		  case 5:
			  sday = "Friday";
			  break;
		  case 6:
			  sday = "Saturday";
			  break;		  
		  case 7:
			  sday = "Sunday";
			  break;
			  
		}
		
		return sday;
	}	
	
	/**
	 * timetick and lifetime are in seconds. It returns true only while the entry is younger than
	 * lifetime and its Calendar weekday number is below today's, so with Sunday as 1 a Sunday date
	 * counts as earlier than any other day.
	 */
	static public boolean filterList(String _datestring ,long timetick ,long lifetime)
	{
		Date d = getDate(_datestring);
		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(d);		
		SimpleDateFormat dateFormatter =new SimpleDateFormat( "EEEE");
		String strdate = dateFormatter.format(d);
		Log.i("MyDate",strdate +"***");
		
		long currentTimetick = System.currentTimeMillis();

    	Date date = new Date();
	 	
    	// Dividing by 1000 turns the current time into seconds, to match timetick.
    	long currentdate = date.getTime()/1000;
		
    	boolean dayOfWeek = false;
    	
    	if((currentdate - timetick) < lifetime)
    	{
    		Log.i("DAY_OF_WEEK",c.get(Calendar.DAY_OF_WEEK)+"Current_Week >>"+current.get(Calendar.DAY_OF_WEEK));
    		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) < current.get(Calendar.DAY_OF_WEEK);}
    	return dayOfWeek;

        
	}
	
	/**
	 * Only the age check decides the result; a timetick 100 seconds ago with a lifetime of 3600
	 * returns true.
	 */
	static public boolean filterList2(String _datestring ,long timetick ,long lifetime)
	{
		Date d = getDate(_datestring);
		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(d);		
		SimpleDateFormat dateFormatter =new SimpleDateFormat( "EEEE");
		String strdate = dateFormatter.format(d);
		Log.i("MyDate",strdate +"***");
		long currentTimetick = System.currentTimeMillis();
    	Date date = new Date();
    	long currentdate = date.getTime()/1000;
    	boolean dayOfWeek = false;
    	if((currentdate - timetick) < lifetime)
    	{
    		return true;
    	}
    	return dayOfWeek;

        
	}

	/**
	 * Prints the dates 7 and 21 days back, because the second add shifts the calendar that the
	 * first add has already moved.
	 */
	public void getByTimetick(long amt) {

	    SimpleDateFormat df = new SimpleDateFormat("EEE dd/MM/yyyy");

	    //one week
	    Calendar cal = GregorianCalendar.getInstance();
	    cal.setTime(new Date());
	    cal.add(Calendar.DAY_OF_YEAR, -7);
	    long oneWeekAgo = cal.getTimeInMillis();
	    System.out.println(df.format(cal.getTime()));

	    cal.add(Calendar.DAY_OF_YEAR, -14);
	    long twoWeeksAgo = cal.getTimeInMillis();
	    System.out.println(df.format(cal.getTime()));
	}
	
	/**
	 * Returns the seconds elapsed since local midnight of the given date, narrowed to int.
	 */
	static public int different3(String _datestring)
	{	
		// _datestring starts with yyyy-MM-dd
		Date d = getDate(_datestring);
     	long timestamp = d.getTime();
     	Date date = new Date();
     	long timetick = System.currentTimeMillis()/1000;
     	long diff = timetick - (timestamp/1000);

		Log.e("diff",timetick+" - "+ timestamp + " = "+diff);

		return (int)diff;
	}	
	
	/**
	 * Maps both dates onto year*365 + month*30 + day and subtracts them, which gives the same
	 * value as different; the same day one month earlier gives 30.
	 */
	static public int different2(String _datestring)
	{	
		int year =  Integer.parseInt(_datestring.substring(0, 4));
		int month = Integer.parseInt(_datestring.substring(5,7));
		int day = Integer.parseInt(_datestring.substring(8,10));
		
		
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int ccmonth= c.get(Calendar.MONTH);
		int cmonth = ++ccmonth;
		int cday= c.get(Calendar.DAY_OF_MONTH);

		int total = year*365 + month*30 + day;
		int ctotal = cyear*365 + cmonth*30 + cday;
		Log.e("diff",ctotal+" - "+ total + " = "+(ctotal-total));
		
		return (ctotal-total);
	}
	
	/**
	 * Rebuilds the date as M/d/yyyy and parses it in the default time zone; it returns null if the
	 * parse throws a ParseException.
	 */
	public static Date getDate(String _datestring)
	{
		int year =  Integer.parseInt(_datestring.substring(0, 4));
		int month = Integer.parseInt(_datestring.substring(5,7));
		int day = Integer.parseInt(_datestring.substring(8,10));		
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		      try {
		          date = formatter.parse(month+"/"+day+"/"+year);
		      } catch (ParseException e) {
		          e.printStackTrace();
		      } 
		return date;
	}
	
	/**
	 * Returns 1 when date2 is later, -1 when it is earlier and 0 when both map to the same
	 * approximate day number.
	 */
	public static int compare(String date1 , String date2)
	{	
		int year =  Integer.parseInt(date1.substring(0, 4));
		int month = Integer.parseInt(date1.substring(5,7));
		int day = Integer.parseInt(date1.substring(8,10));
		
		int year2 =  Integer.parseInt(date2.substring(0,4));
		int month2 = Integer.parseInt(date2.substring(5,7));
		int day2= Integer.parseInt(date2.substring(8,10));		

		int total = year*365 + month*30 + day;
		int total2 = year2*365 + month2*30 + day2;
		
		return total2 < total ? -1 : total2 > total ? 1 : 0;
	}
}
