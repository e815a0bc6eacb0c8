/*
 * Holds one FAQ record as plain mutable fields. The eight-argument constructor fills every field
 * except Id through the setters. LannovikDataContext builds these objects from cursor rows, and
 * Gson fills them from the downloaded JSON.
 */
package com.lannovik.model;

public class FAQ {
	
	/**
	 * Gson maps JSON keys to these field names exactly as written, so renaming a field changes
	 * which key fills it.
	 */
	private int Id;
	private int FAQID;
	private String Code;
	private String Question;
	private String Answer;
	private String Culture;
	private int GroupID;
	private String CreationTime;
	/**
	 * Rows built by GetMyQuestions use this flag to carry the question's answered state instead.
	 */
	private boolean Favorite;
	

	
	public FAQ(){}
	
	/**
	 * Id is not among the arguments, so objects built here keep Id at 0 until setId is called.
	 */
	public FAQ( int faqId ,
			    String code ,
			    int group,
			    String culture ,
			    String question ,
				String answer ,
				boolean favorite,
				String creationTime	){

		setFAQID(faqId);
		setCode(code);
		setGroupID(group);
		setCulture(culture);
		setQuestion(question);
		setAnswer(answer);
		setFavorite(favorite);
		setCreationTime(creationTime);
	}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getFAQID() {
		return FAQID;
	}
	public void setFAQID(int fAQID) {
		FAQID = fAQID;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getQuestion() {
		return Question;
	}
	public void setQuestion(String question) {
		Question = question;
	}
	public int getGroupID() {
		return GroupID;
	}
	public void setGroupID(int groupID) {
		GroupID = groupID;
	}
	public String getAnswer() {
		return Answer;
	}
	public void setAnswer(String answer) {
		Answer = answer;
	}
	public String getCulture() {
		return Culture;
	}
	public void setCulture(String culture) {
		Culture = culture;
	}

	public String getCreationTime() {
		return CreationTime;
	}

	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}


	public boolean isFavorite() {
		return Favorite;
	}

	public void setFavorite(boolean favorite) {
		Favorite = favorite;
	}
	
}
