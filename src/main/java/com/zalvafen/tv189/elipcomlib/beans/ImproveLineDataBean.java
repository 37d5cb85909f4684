/*
 * Models a response for student improvement statistics: a code and msg string wrapping an
 * ImproveLineData object. That object holds three counts and two lists of per-work records.
 * ObjectiveTestData records a date, a correct count against a total count, and the work's id and
 * name. VoiceTestData records a date, an average score, a usage type, and the work's id and name.
 * The counts are stored apart from the lists, so nothing here keeps countObjectivce equal to the
 * size of objectivceList.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.List;

/**
 * 学生提优专区活动统计数据实体
 * 
 */
public class ImproveLineDataBean {
	
	private String code;
	private String msg;
	private ImproveLineData info;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public ImproveLineData getInfo() {
		return info;
	}
	public void setInfo(ImproveLineData info) {
		this.info = info;
	}
	
	
	/**
	 * Non-static inner class, so Java code must create it from an existing outer instance, as
	 * outer.new ImproveLineData(). The same holds for the two record classes below.
	 */
	public class ImproveLineData
	{
		private int countObjectivce;
		private int countVoice;
		private int countWorkRecord;
		/**
		 * Either list stays null until set. The getters return the stored list itself, so changes
		 * made through it alter this object.
		 */
		private List<ObjectiveTestData> objectivceList;
		private List<VoiceTestData> voiceList;
		
		public int getCountObjectivce()
		{
			return countObjectivce;
		}
		
		public void setCountObjectivce(int countObjectivce)
		{
			this.countObjectivce = countObjectivce;
		}
		
		public int getCountVoice()
		{
			return countVoice;
		}
		
		public void setCountVoice(int countVoice)
		{
			this.countVoice = countVoice;
		}

		public int getCountWorkRecord()
		{
			return countWorkRecord;
		}

		public void setCountWorkRecord(int countWorkRecord)
		{
			this.countWorkRecord = countWorkRecord;
		}



		public List<ObjectiveTestData> getObjectivceList()
		{
			return objectivceList;
		}
	
		public void setObjectivceList(List<ObjectiveTestData> objectivceList)
		{
			this.objectivceList = objectivceList;
		}
	
		public List<VoiceTestData> getVoiceList()
		{
			return voiceList;
		}
	
		public void setVoiceList(List<VoiceTestData> voiceList)
		{
			this.voiceList = voiceList;
		}
		
	}
	
	/**
	 * Holds the two raw counts only; no method divides them. Any rate, for example 8 correct out
	 * of 10 giving 80%, is left to whoever reads the values.
	 */
	public class ObjectiveTestData
	{
		private String dateTime;
		private int countCorrectOne;
		private int countWorkAll;
		private int workId;
		private String workName;
		
		public String getDateTime()
		{
			return dateTime;
		}
		
		public void setDateTime(String dateTime)
		{
			this.dateTime = dateTime;
		}
		
		public int getCountCorrectOne()
		{
			return countCorrectOne;
		}
		
		public void setCountCorrectOne(int countCorrectOne)
		{
			this.countCorrectOne = countCorrectOne;
		}
		
		public int getCountWorkAll()
		{
			return countWorkAll;
		}
		
		public void setCountWorkAll(int countWorkAll)
		{
			this.countWorkAll = countWorkAll;
		}

		public int getWorkId()
		{
			return workId;
		}

		public void setWorkId(int workId)
		{
			this.workId = workId;
		}

		public String getWorkName()
		{
			return workName;
		}

		public void setWorkName(String workName)
		{
			this.workName = workName;
		}
		
	}

	public class VoiceTestData
	{
		private String dateTime;
		/**
		 * A double, so an average such as 87.5 keeps its fraction, unlike the int counts elsewhere
		 * in this file.
		 */
		private double avgScorce;
		private int usageType;
		private int workId;
		private String workName;
	
		public String getDateTime()
		{
			return dateTime;
		}
	
		public void setDateTime(String dateTime)
		{
			this.dateTime = dateTime;
		}
	
		public double getAvgScorce()
		{
			return avgScorce;
		}
	
		public void setAvgScorce(double avgScorce)
		{
			this.avgScorce = avgScorce;
		}
		
		public int getUsageType()
		{
			return usageType;
		}

		public void setUsageType(int usageType)
		{
			this.usageType = usageType;
		}

		public int getWorkId()
		{
			return workId;
		}

		public void setWorkId(int workId)
		{
			this.workId = workId;
		}

		public String getWorkName()
		{
			return workName;
		}

		public void setWorkName(String workName)
		{
			this.workName = workName;
		}

	}
	
}
