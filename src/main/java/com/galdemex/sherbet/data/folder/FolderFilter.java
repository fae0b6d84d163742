/*
 * Holds catalogue filter choices packed into one int bit mask, one power-of-two bit per option, so
 * the whole choice can be saved with getData and restored through the constructor. Each setter
 * sets or clears its own bit; isRated and isRt test whether any bit of a group is set. toString
 * renders a readable label and queryString a path-style query segment from the same bits, giving
 * "" and null respectively when no bit is set.
 */
package com.galdemex.sherbet.data.folder;

import com.galdemex.sherbet.utils.Utils;

public class FolderFilter {

    private static final int none = 0;
    private static final int rentalsOnly = 1;
    private static final int hdOnly = 2;
    private static final int ratedG = 4;
    private static final int ratedR = 8;
    private static final int ratedPG = 16;
    private static final int ratedNC17 = 32;
    private static final int ratedPG13 = 64;
    private static final int ratedNone = 128;
    private static final int released2000 = 256;
    private static final int rt90 = 512;
    private static final int rt80 = 1024;
    private static final int rt70 = 2048;
    /**
     * Group mask: any single rating bit makes isRated true, letting toString and queryString skip
     * the rating section when none is set.
     */
    private static final int rated = ratedR | ratedPG | ratedNC17 | ratedPG13 | ratedNone | ratedG;
    private static final int rt = rt90 | rt80 | rt70; 

    /**
     * Bit mask of selected options; none (0) means no filtering.
     */
    private int data = none;
    
    public FolderFilter(int data) { this.data = data; } 

    public boolean isRentalsOnly() { return filterValue(rentalsOnly); }
    public void setRentalsOnly(boolean value) { filterValue(rentalsOnly, value); }

    public boolean isHdOnly() { return filterValue(hdOnly); }
    public void setHdOnly(boolean value) { filterValue(hdOnly, value); }

    public boolean isRatedG() { return filterValue(ratedG); }
    public void setRatedG(boolean value) { filterValue(ratedG, value); }

    public boolean isRatedR() { return filterValue(ratedR); }
    public void setRatedR(boolean value) { filterValue(ratedR, value); }

    public boolean isRatedPG() { return filterValue(ratedPG); }
    public void setRatedPG(boolean value) { filterValue(ratedPG, value); }

    public boolean isRatedNC17() { return filterValue(ratedNC17); }
    public void setRatedNC17(boolean value) { filterValue(ratedNC17, value); }

    public boolean isRatedPG13() { return filterValue(ratedPG13); }
    public void setRatedPG13(boolean value) { filterValue(ratedPG13, value); }

    public boolean isRatedNone() { return filterValue(ratedNone); }
    public void setRatedNone(boolean value) { filterValue(ratedNone, value); }

    public boolean isMoviesAfter2000() { return filterValue(released2000); }
    public void setMoviesAfter2000(boolean value) { filterValue(released2000, value); }

    public boolean isRt90() { return filterValue(rt90); }
    public void setRt90(boolean value) { filterValue(rt90, value); }

    public boolean isRt80() { return filterValue(rt80); }
    public void setRt80(boolean value) { filterValue(rt80, value); }

    public boolean isRt70() { return filterValue(rt70); }
    public void setRt70(boolean value) { filterValue(rt70, value); }

    public boolean isRt() { return filterValue(rt); } 

    public boolean isNone() { return data == none; } 

    public boolean isRated() { return filterValue(rated); } 

    public boolean isEmpty() { return data == none; }
    
    /**
     * Tests for any overlap with the given mask, so a group mask such as rt returns true when at
     * least one of its bits is set.
     */
    private boolean filterValue(int filterEntry) { return ((data & filterEntry) != none); }
    /**
     * Sets or clears only the given bits, e.g. data 5 (rentals and G) with G cleared becomes 1.
     */
    private void filterValue(int filterEntry, boolean value) {
    	data = (
    		value ?
    			(data | filterEntry) :
    			(data & ~filterEntry)
    	);
    } 
    
    public int getData() { return data; } 
    
    @Override
    public String toString() {
    	
    	if (isEmpty()) return "";
		StringBuilder builder = new StringBuilder("");
		
		if (isRentalsOnly()) Utils.appendToParams(builder, "Rentals Only", ", ");
		if (isHdOnly()) Utils.appendToParams(builder, "HD Only", ", ");
		if (isMoviesAfter2000()) Utils.appendToParams(builder, "Movies released after 2000", ", ");
		
		// Rated
		StringBuilder qsRated = new StringBuilder("");
		if (isRated()) {
			if (isRatedG()) Utils.appendToParams(qsRated, "G", ", ");
			if (isRatedNC17()) Utils.appendToParams(qsRated, "NC-17", ", ");
			if (isRatedPG()) Utils.appendToParams(qsRated, "PG", ", ");
			if (isRatedPG13()) Utils.appendToParams(qsRated, "PG-13", ", ");
			if (isRatedR()) Utils.appendToParams(qsRated, "R", ", ");
			if (isRatedNone()) Utils.appendToParams(qsRated, "Unrated", ", ");
		}
		// Ratings are gathered into a single "Rated:" entry set off from the others with "; ",
		// e.g. G and R alone give "Rated: G, R".
		if (qsRated.length() > 0) Utils.appendToParams(builder, String.format("Rated: %s", qsRated.toString()), "; ");
		
		// RT
		StringBuilder qsRt = new StringBuilder("");
		if (isRt()) {
			if (isRt90()) Utils.appendToParams(qsRt, "90%", ", ");
			if (isRt80()) Utils.appendToParams(qsRt, "80%", ", ");
			if (isRt70()) Utils.appendToParams(qsRt, "70%", ", ");
		}
		// Every selected threshold is listed, e.g. rt90 and rt70 give "90%, 70% Fresh", unlike
		// queryString which sends only one.
		if (qsRt.length() > 0) Utils.appendToParams(builder, String.format("%s Fresh", qsRt.toString()), "; ");
    	
		return builder.toString();
    } 

    public String queryString () {
    	
    	// Returns null for an empty mask, whereas toString returns "".
    	if (isEmpty()) return null;
    	
		StringBuilder qs = new StringBuilder();
		
		// Segments are appended in a fixed order (offer type, release, resolution, rating, score),
		// each ending in "/", regardless of bit order.
		if ((isRentalsOnly())) qs.append("offer_type/rental/");
		if ((isMoviesAfter2000())) qs.append("release/2000/");
		if ((isHdOnly())) qs.append("resolution/hd/");
		
		// Rated
		if (isRated()) {
			StringBuilder rated = new StringBuilder();
			if (isRatedG()) Utils.appendToParams(rated, "mpaa_G", ",");
			if (isRatedNC17()) Utils.appendToParams(rated, "mpaa_NC-17", ",");
			if (isRatedPG()) Utils.appendToParams(rated, "mpaa_PG", ",");
			if (isRatedPG13()) Utils.appendToParams(rated, "mpaa_PG-13", ",");
			if (isRatedR()) Utils.appendToParams(rated, "mpaa_R", ",");
			if (isRatedNone()) Utils.appendToParams(rated, "mpaa_NR", ",");
			// E.g. G and PG-13 selected give "rating/mpaa_G,mpaa_PG-13/".
			rated.append("/");
			qs.append("rating/");
			qs.append(rated);
		}
		
		// RT
		if (isRt()) {
			String rt = null;
			// Only one threshold goes into the query and the lowest selected wins, so rt70 with
			// rt90 gives "rt_score/70-100/", and with rentals also set the full result is
			// "offer_type/rental/rt_score/70-100/".
			if (isRt70()) rt = "70";
				else if (isRt80()) rt = "80";
					else if (isRt90()) rt = "90";
			
			if (rt != null) {
				qs.append("rt_score/");
				qs.append(rt);
				qs.append("-100/");
			}
		}
		
		return qs.toString();
    } 

}
