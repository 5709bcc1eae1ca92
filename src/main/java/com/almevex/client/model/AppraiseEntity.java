/*
 * Carries one rating a driver received, with an id, a timestamp, free-text content and a float
 * score, as plain serialisable fields.
 */
package com.almevex.client.model;

/*
 * 司机收到的评价，date为秒
 */
public class AppraiseEntity extends BaseEntity {

	private static final long serialVersionUID = 8812934470921365012L;

	private long id;
	/**
	 * Multiply by 1000 before passing this to DateUtil.dateToString, which takes milliseconds.
	 */
	private long date;
	private String content;
	private float score;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
