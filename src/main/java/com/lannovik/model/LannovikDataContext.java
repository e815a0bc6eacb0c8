/*
 * Wraps a local SQLite database with two tables: a cache of downloaded FAQs and the user's own
 * questions. Reads build SQL text, run it with rawQuery and map each cursor row to an FAQ by
 * column position, so the column order in DbHelper.onCreate must match those indexes. Writes go
 * through ContentValues. Each method reopens the database through the helper and stores it in the
 * shared db field.
 */
package com.lannovik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.lannovik.R;

import java.util.Date;

public class LannovikDataContext {
	/**
	 * Replaced by each method with the helper's readable or writable database.
	 */
	SQLiteDatabase db;
	static final String TAG = "LannovikDataContext";
	
	public static final String DB_Name = "Lannovik.db";
	public static final int DB_Version = 1;
	
	public static final String FAQsTableName = "FAQs";
	
	public static final String C_Id = "Id";
	public static final String C_FAQId = "FAQId";
	public static final String C_Code = "Code";
	public static final String C_Culture = "Culture";
	public static final String C_GroupId = "GroupId";
	public static final String C_Question = "Question";
	public static final String C_Answer = "Answer";
	public static final String C_CreationTime = "CreationTime";
	public static final String C_Favorite = "Favorite";

	public static final String MyQuestionsTableName = "MyQuestions";
	
	public static final String C_IsAnswer= "IsAnswer";
	
	DbHelper dbHelper;
	Context context;
	
	/**
	 * context is set before DbHelper is built, because the helper's constructor reads it.
	 */
	public LannovikDataContext(Context ctx) {
		context = ctx;
		this.dbHelper = new DbHelper();
	}

	/**
	 * Pages through cached FAQs, highest FAQId first. A take of -1 removes the limit in SQLite,
	 * which GetFAQs() relies on.
	 */
	public FAQs GetFAQs(int take, int skip)
	{
		db = dbHelper.getReadableDatabase();

		// construct query		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(FAQsTableName);
		sqlBuilder.append(" ORDER BY ");
		sqlBuilder.append(C_FAQId);
		sqlBuilder.append(" DESC ");
		sqlBuilder.append("LIMIT ");
		sqlBuilder.append(take);
		sqlBuilder.append(" OFFSET ");
		sqlBuilder.append(skip);

		String query = sqlBuilder.toString();
		Cursor c = db.rawQuery(query, null); 
		FAQs faqs = new FAQs();
		for (int i = 0; i< c.getCount() ; i++) {
			c.moveToPosition(i);
			// Indexes follow onCreate's order: 1 FAQId, 2 Code, 3 GroupId, 4 Culture, 5 Question,
			// 6 Answer, 7 Favorite, 8 CreationTime. Column 0, Id, is not read, so the FAQ's Id
			// stays 0.
			FAQ faq = new FAQ(c.getInt(1),c.getString(2),c.getInt(3),c.getString(4),c.getString(5),c.getString(6),(c.getInt(7)!=0),c.getString(8));
			faqs.add( faq);
		}	
		c.close();
		
		return faqs;
	}

	/**
	 * Same paging as GetFAQs, but only rows whose Favorite is stored as 1.
	 */
	public FAQs GetFavoriteFAQs(int take, int skip)
	{
		db = dbHelper.getReadableDatabase();

		// construct query		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(FAQsTableName);
		sqlBuilder.append(" WHERE Favorite = 1 " );
		sqlBuilder.append(" ORDER BY ");
		sqlBuilder.append(C_FAQId);
		sqlBuilder.append(" DESC ");
		sqlBuilder.append("LIMIT ");
		sqlBuilder.append(take);
		sqlBuilder.append(" OFFSET ");
		sqlBuilder.append(skip);

		String query = sqlBuilder.toString();
		Cursor c = db.rawQuery(query, null); 
		FAQs faqs = new FAQs();
		for (int i = 0; i< c.getCount() ; i++) {
			c.moveToPosition(i);
			FAQ faq = new FAQ(c.getInt(1),c.getString(2),c.getInt(3),c.getString(4),c.getString(5),c.getString(6),(c.getInt(7)!=0),c.getString(8));
			faqs.add( faq);
		}	
		c.close();
		
		return faqs;
	}
	
	
	
	
	
	
	/**
	 * Matches the phrase anywhere in question, answer or creation time through bound LIKE
	 * arguments, and pages the results highest FAQId first.
	 */
	public FAQs GetFAQs(int take, int skip , String searchPhrase)
	{
		FAQs faqs = new FAQs();
		try
		{
			db = dbHelper.getReadableDatabase();

			// construct query		
			StringBuilder sqlBuilder = new StringBuilder();

			sqlBuilder.append("SELECT * FROM ");
			sqlBuilder.append(FAQsTableName);
			sqlBuilder.append(" WHERE " + C_Question +" LIKE ? or " 
									 + C_Answer+ " LIKE ? or " 
									 + C_CreationTime+ " LIKE ? ");
			// The wildcards go into the argument rather than the SQL, so the phrase is bound as a
			// value. An empty phrase gives %%, which matches each row where any of the three
			// columns is non-null.
			String likeArg = "%" + searchPhrase + "%";
			
			// numeric phrases also match the FAQ id
			try
			{
				// Only text that parses as an int is spliced into the SQL; for example "123" adds
				// or FAQId = 123. An empty phrase fails to parse and adds nothing.
				Integer.parseInt(searchPhrase);
				sqlBuilder.append(" or " + C_FAQId+ " = "  + searchPhrase+ " ");
			}catch(Exception ex)
			{
				
			}
			
			sqlBuilder.append(" ORDER BY ");
			sqlBuilder.append(C_FAQId);
			sqlBuilder.append(" DESC ");
			sqlBuilder.append("LIMIT ");
			sqlBuilder.append(take);
			sqlBuilder.append(" OFFSET ");
			sqlBuilder.append(skip);
			
			String query = sqlBuilder.toString();
			Cursor c = db.rawQuery(query, new String[] { likeArg, likeArg, likeArg }); 
			
			for (int i = 0; i< c.getCount() ; i++) {
				c.moveToPosition(i);
				// Highlighting is applied to question and answer only when a phrase was given.
				if( !TextUtils.isEmpty(searchPhrase) ){
					FAQ faq = new FAQ(c.getInt(1),
									  c.getString(2),
									  c.getInt(3),
									  c.getString(4),
									  Utils.HighLightPhraseInString( c.getString(5) , searchPhrase ) ,
									  Utils.HighLightPhraseInString( c.getString(6) , searchPhrase ),
									  (c.getInt(7)!=0),c.getString(8));
					faqs.add( faq);
				}else{
					FAQ faq = new FAQ(c.getInt(1),
							          c.getString(2),
							          c.getInt(3),
							          c.getString(4),
							          c.getString(5) ,
							          c.getString(6),
							          (c.getInt(7)!= 0),
							          c.getString(8));
					faqs.add( faq);
				}
			}	
			c.close();
		}catch(Exception ex)
		{
			// Errors are logged, and the rows gathered before the failure are returned, possibly
			// none.
			Log.d(TAG, ex.getLocalizedMessage());
		}
	    
	    return faqs;
	}

	
	
	/**
	 * Returns all cached FAQs, since LIMIT -1 means no limit.
	 */
	public FAQs GetFAQs()
	{
		return GetFAQs(-1,0) ;
	}

	
    /**
     * Highest FAQId, read from column 1, or 0 when the table is empty.
     */
    public long GetMaxId()
    {
		db = dbHelper.getReadableDatabase();

		// construct query		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(FAQsTableName);
		sqlBuilder.append(" ORDER BY ");
		sqlBuilder.append(C_FAQId);
		sqlBuilder.append(" DESC ");
		sqlBuilder.append("LIMIT 1;");

		String query = sqlBuilder.toString();
		Cursor c = db.rawQuery(query, null); 
    	
		if( c.getCount() > 0)
		{
			c.moveToPosition(0);
			long max = c.getLong(1);
			c.close();
			return max;
		}else{
			c.close();
			return 0;
		}
    }

    /**
     * Lowest FAQId, read from column 1, or 0 when the table is empty.
     */
    public long GetMinId()
    {
		db = dbHelper.getReadableDatabase();

		// construct query		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(FAQsTableName);
		sqlBuilder.append(" ORDER BY ");
		sqlBuilder.append(C_FAQId);
		sqlBuilder.append(" ASC ");
		sqlBuilder.append("LIMIT 1;");

		String query = sqlBuilder.toString();
		Cursor c = db.rawQuery(query, null); 
    	
		if( c.getCount() > 0)
		{
			c.moveToPosition(0);
			long min = c.getLong(1);
			c.close();
			return min;
		}else{
			c.close();
			return 0;
		}
    }

    public void SetFaqFavorite( int faqId , boolean value)
    {
    	try
    	{
    		db = dbHelper.getWritableDatabase();
    		
    		ContentValues cv = new ContentValues();
    		
    		cv.put(LannovikDataContext.C_Favorite,(value)? 1 : 0);
    		
    		// Updates every row with that FAQId, storing the flag as 1 or 0; failures are only
    		// logged.
    		db.update(LannovikDataContext.FAQsTableName, cv, " FAQId = " + faqId, null);
    	}catch(Exception ex)
    	{
    		Log.d(TAG, ex.getLocalizedMessage());
    	}
    	
    }
	
	public void InsertToFAQs(FAQ faq)
	{
		// The creation time is stored as converted by Utils; when the conversion returns null, the
		// received text is kept.
		String ct = faq.getCreationTime();
		ct = Utils.ConvertMiladiDateTimeToPersianDate( ct );
		if(ct == null)
			ct = faq.getCreationTime();
		
		db = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();

		cv.put(LannovikDataContext.C_FAQId,faq.getFAQID());
		cv.put(LannovikDataContext.C_Code,faq.getCode());
		cv.put(LannovikDataContext.C_Culture,faq.getCulture());
		cv.put(LannovikDataContext.C_GroupId,faq.getGroupID());
		cv.put(LannovikDataContext.C_Question,faq.getQuestion());
		cv.put(LannovikDataContext.C_Answer,faq.getAnswer());
		cv.put(LannovikDataContext.C_Favorite,(faq.isFavorite())? 1 : 0);
		cv.put(LannovikDataContext.C_CreationTime,ct);
		
		// Id is not given, and the table has no unique key on FAQId, so inserting the same FAQ
		// twice adds a second row.
		db.insert(LannovikDataContext.FAQsTableName, null, cv);

	}

	
	
	public void InsertToMyQuestions(int FAQId , String question)
	{
		// Stamped with the current time, then converted as in InsertToFAQs.
		String dateTime = DateFormat.format("yyyy-MM-ddTHH:mm:ss", new Date()).toString();
		
		String ct = Utils.ConvertMiladiDateTimeToPersianDate( dateTime );
		if(ct == null)
			ct = dateTime;
		
		db = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();

		cv.put(LannovikDataContext.C_FAQId,FAQId);
		cv.put(LannovikDataContext.C_Question,question);
		// A new question starts with the localized no-answer text and IsAnswer 0 until
		// UpdateMyQuestionAnswered finds a matching FAQ.
		cv.put(LannovikDataContext.C_Answer,context.getResources().getString(R.string.no_answer));
		cv.put(LannovikDataContext.C_IsAnswer,0);
		cv.put(LannovikDataContext.C_CreationTime,ct);
		
		db.insert(LannovikDataContext.MyQuestionsTableName, null, cv);

	}
	
	
	/**
	 * For each unanswered question, looks up the cached FAQ with the same FAQId (MyQuestions
	 * column 1). If one is found, its answer (FAQs column 6) is copied and every question with
	 * that FAQId is marked answered.
	 */
	public void UpdateMyQuestionAnswered()
	{
		db = dbHelper.getWritableDatabase();
		
		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(LannovikDataContext.MyQuestionsTableName);
		sqlBuilder.append(" where IsAnswer = 0;");

		String query = sqlBuilder.toString();
		Cursor cMQ = db.rawQuery(query, null); 
		
		for (int i = 0; i< cMQ.getCount() ; i++) {
			cMQ.moveToPosition(i);

			StringBuilder sqlBuilderFaq = new StringBuilder();
			sqlBuilderFaq.append("SELECT * FROM ");
			sqlBuilderFaq.append(LannovikDataContext.FAQsTableName);
			sqlBuilderFaq.append(" WHERE FAQId = " + cMQ.getInt(1));
			
			String queryFAQ = sqlBuilderFaq.toString();
			Cursor cFAQ = db.rawQuery(queryFAQ, null);

			if(cFAQ.getCount() > 0)
			{
				cFAQ.moveToPosition(0);
				ContentValues cv = new ContentValues();
				cv.put(LannovikDataContext.C_Answer,cFAQ.getString(6));
				cv.put(LannovikDataContext.C_IsAnswer,1);
				db.update(LannovikDataContext.MyQuestionsTableName, cv, " FAQId = " + cFAQ.getInt(1),null);
			}
			cFAQ.close();
		}
		cMQ.close();
	}
	
	
	/**
	 * Clears IsAnswer on every question, so the next UpdateMyQuestionAnswered checks them all
	 * again; stored answers are left unchanged.
	 */
	public void SetNoAnswer(){
		
		db = dbHelper.getWritableDatabase();
		
	    ContentValues cv = new ContentValues();
	    
	    cv.put(LannovikDataContext.C_IsAnswer,0);
	    db.update(LannovikDataContext.MyQuestionsTableName, cv, null,null);
	}
	
	
	
	public FAQs GetMyQuestions()
	{
		db = dbHelper.getReadableDatabase();

		// construct query		
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("SELECT * FROM ");
		sqlBuilder.append(MyQuestionsTableName);
		sqlBuilder.append(" ORDER BY ");
		sqlBuilder.append(C_FAQId);
		sqlBuilder.append(" DESC ");

		String query = sqlBuilder.toString();
		Cursor c = db.rawQuery(query, null); 
		FAQs faqs = new FAQs();
		for (int i = 0; i< c.getCount() ; i++) {
			c.moveToPosition(i);
			// MyQuestions columns are 1 FAQId, 2 Question, 3 Answer, 4 IsAnswer and 5
			// CreationTime. IsAnswer goes into the favorite flag, and code, group and culture are
			// left empty.
			FAQ faq = new FAQ(c.getInt(1),null,0,null,c.getString(2),c.getString(3),(c.getInt(4)!= 0),c.getString(5));
			faqs.add( faq);
		}	
		c.close();
		
		return faqs;
		
	}
	
	
	
	/**
	 * An inner class so it can reach the outer context. SQLiteOpenHelper calls onCreate on first
	 * open and onUpgrade when DB_Version rises.
	 */
	class DbHelper extends SQLiteOpenHelper {

		public DbHelper() {
			super(context, DB_Name, null, DB_Version);
			
		}

		public void onCreate(SQLiteDatabase db) {
			
			// This column order sets the cursor indexes used by the FAQ read methods, so it cannot
			// change without them.
			String query = String.format("create table %s (%s int primary key, %s int, %s text, %s int, %s text, %s text, %s text, %s int, %s text)",
						FAQsTableName,
						C_Id,
						C_FAQId,
						C_Code,
						C_GroupId,
						C_Culture,
						C_Question,
						C_Answer,
						C_Favorite,
						C_CreationTime);
			Log.d(TAG, "on create faq table : " + query);					
			db.execSQL(query);
			
			// This column order gives the indexes used by GetMyQuestions and
			// UpdateMyQuestionAnswered.
			query = String.format("create table if not exists %s (%s int primary key, %s int, %s text, %s text, %s int, %s text)",
					MyQuestionsTableName,
					C_Id,
					C_FAQId,
					C_Question,
					C_Answer,
					C_IsAnswer,
					C_CreationTime);
			Log.d(TAG, "on create myquestion table : " + query);					
			db.execSQL(query);
			
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the FAQ cache is dropped, as the service fills it again; the user's questions
			// stay, and onCreate leaves their table as it is.
			String query = "drop table if exists " + FAQsTableName;
			db.execSQL(query);
		    
		    onCreate(db);
		
		}
	}
	



}
