/*
 * Models a teacher performance response: code and msg strings wrapping a PerformanceInfo. That
 * object holds a registration date string, several counts and percentages, and an average voice
 * score. Values are stored exactly as given; no method here derives one from another.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 教师绩效数据实体
 * 
 */
public class PerformanceDataBean
{
		private String code;
		private String msg;
		private PerformanceInfo info;
		
		public String getMsg()
		{
			return msg;
		}
		public void setMsg(String msg)
		{
			this.msg = msg;
		}
		public String getCode()
		{
			return code;
		}
		public void setCode(String code)
		{
			this.code = code;
		}
		public PerformanceInfo getInfo()
		{
			return info;
		}
		public void setInfo(PerformanceInfo info)
		{
			this.info = info;
		}
		
		/**
		 * Non-static inner class, so Java code must create it from an existing outer instance, as
		 * outer.new PerformanceInfo().
		 */
		public class PerformanceInfo
		{
			/**
			 * Held as a string, so the class does no date parsing or formatting.
			 */
			private String regDateStr;
			/**
			 * The percentage fields are ints, so a value such as 87.5 cannot be held; only
			 * countAvgVoiceScore is a double.
			 */
			private int coutBeatPercent;
			private int countWorkAnswer;
			private int countStarsByPerson;
			private double countAvgVoiceScore;
			private int countDay; 
			private int countObjectivcePercent;
			
			public double getCountAvgVoiceScore()
			{
				return countAvgVoiceScore;
			}
			public void setCountAvgVoiceScore(double countAvgVoiceScore)
			{
				this.countAvgVoiceScore = countAvgVoiceScore;
			}
			public int getCountDay()
			{
				return countDay;
			}
			public void setCountDay(int countDay)
			{
				this.countDay = countDay;
			}
			public int getCountObjectivcePercent()
			{
				return countObjectivcePercent;
			}
			public void setCountObjectivcePercent(int countObjectivcePercent)
			{
				this.countObjectivcePercent = countObjectivcePercent;
			}
			public int getCountStarsByPerson()
			{
				return countStarsByPerson;
			}
			public void setCountStarsByPerson(int countStarsByPerson)
			{
				this.countStarsByPerson = countStarsByPerson;
			}
			public int getCountWorkAnswer()
			{
				return countWorkAnswer;
			}
			public void setCountWorkAnswer(int countWorkAnswer)
			{
				this.countWorkAnswer = countWorkAnswer;
			}
			public int getCoutBeatPercent()
			{
				return coutBeatPercent;
			}
			public void setCoutBeatPercent(int coutBeatPercent)
			{
				this.coutBeatPercent = coutBeatPercent;
			}
			public String getRegDateStr()
			{
				return regDateStr;
			}
			public void setRegDateStr(String regDateStr)
			{
				this.regDateStr = regDateStr;
			}
			
		}
		
}
