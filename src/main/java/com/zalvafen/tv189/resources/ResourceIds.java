/*
 * Hand-written styleable tables for custom views. Each int[] lists attribute ids, and the int
 * constants beside it are positions in that array, used the way R.styleable index constants are
 * used. Each index must equal its attribute's position, e.g. halfProcess_text = 3 selects the
 * fourth entry of halfProcess.
 */
package com.zalvafen.tv189.resources;

/**
* @description 自定义控件的 styleable 属性
*/
public final class ResourceIds {

	/**
	 * Every table below is nested here, including those unrelated to circleImg.
	 */
	public static final class CircleImageAttrs{

		public final static int halfProcess_progressColor = 0;
		public final static int halfProcess_bgImg = 1;
		public final static int halfProcess_centerPointImg = 2;
		public final static int halfProcess_text = 3;
		public final static int halfProcess_progressAppearance = 4;
		public final static int halfProcess_textAppearance = 5;
		public final static int halfProcess_progress = 6;
		public final static int halfProcess_leftWeight = 7;
		public final static int halfProcess_rightWeight = 8;
		public final static int[] halfProcess = { 
			2130771968, 
			2130771969, 
			2130771970, 
			2130771971, 
			2130771972, 
			2130771973, 
			2130771974,
			2130771975,
			2130771976};
		public final static int silpinfo_bgon = 0;
		public final static int silpinfo_bgoff = 1;
		public final static int silpinfo_slipbtn = 2;
		/**
		 * silpinfo_bgon, silpinfo_bgoff and silpinfo_slipbtn map to positions 0, 1 and 2 in this
		 * order.
		 */
		public final static int[] silpinfo = { 
			2130771977, 
			2130771978, 
			2130771979};

		public final static int circleImg_isCircle = 0;
		public final static int[] circleImg = { 
			2130771980 };

		/**
		 * @description 控制默认的ScrollView的属性对象
		 */
		public final static int DefaultScrollView_defaultScrollViewStyle = 0;
		/**
		 * A table with one entry has its single index constant set to 0.
		 */
		public final static int[] DefaultScrollView = {
			2130771981};

		public static final int LiveTabPageIndicator_liveTabPageIndicatorStyle=0;
		public static final int[] LiveTabPageIndicator=new int[]
				{
					2130771982
				};

		public static final int PieView_pieTitle = 0;
		public static final int[] PieView = {
			2130771984};

		/**
		 * @description 注册步骤视图
		 */
		public static final int RegistStepView_textNormalColor = 0;
		public static final int RegistStepView_textSelectColor = 1;
		public static final int RegistStepView_textSize = 2;
		public static final int RegistStepView_deviderDrawable = 3;
		public static final int[] RegistStepView = {
			2130771985,
			2130771986,
			2130771987,
			2130771988};

		public static final int BookManagerIndicator_bookManagerIndicatorStyle=0;
		public static final int[] BookManagerIndicator=new int[]
				{
					2130771983
				};

		public static final int HorizontalListView_android_fadingEdgeLength = 0;


		public static final int HorizontalListView_android_divider = 1;

		public static final int HorizontalListView_android_requiresFadingEdge = 2;

		public static final int HorizontalListView_dividerWidth = 3;
		/**
		 * Mixes three framework attributes from android.R.attr, at indexes 0 to 2, with one app
		 * attribute at index 3. Reordering the array requires renumbering the four constants above
		 * it.
		 */
		public static final int[] HorizontalListView=new int[]{
			android.R.attr.fadingEdgeLength,
			android.R.attr.divider,
			android.R.attr.requiresFadingEdge,
			2130771989
		};

	}
}
