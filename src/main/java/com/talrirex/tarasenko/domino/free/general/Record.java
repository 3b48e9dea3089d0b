/*
 * Holds one stored record's database id, time, score and date as an immutable serializable value;
 * Records builds these from table rows and reads them when inserting.
 */
package com.talrirex.tarasenko.domino.free.general;

import java.io.Serializable;

/**
 * The class representing data of a single record.
 */
public class Record implements Serializable {
	
	private long id;
	private Long time;
	private int score;
	private long date;
	
	public Record (long id, Long time, int score, long date) {
	
		this.id = id;
		this.time = time;
		this.score = score;
		this.date = date;
	}
	
	public long getId() {
		return id;
	}
	
	public Long getTime() {
		return time;
	}
	
	public int getScore() {
		return score;
	}
	
	public Long getDate() {
		return date;
	}
}
