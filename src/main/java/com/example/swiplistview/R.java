package com.example.swiplistview;

public final class R {
	public static final class id {
		public static final int both = 2131558430;
		public static final int left = 2131558431;
		public static final int none = 2131558424;
		public static final int reveal = 2131558433;
		public static final int right = 2131558432;
		public static final int scroll = 2131558434;
		public static final int slide_id_front_view = 2131558406;
		public static final int slide_id_left_back_view = 2131558407;
		public static final int slide_id_right_back_view = 2131558408;
	}
	public static final class attr {
		public static final int slideAnimationTime = 2130772087;
		public static final int slideMode = 2130772088;
		public static final int slideLeftAction = 2130772089;
		public static final int slideRightAction = 2130772090;
	}
	public static final class styleable {
		public static final int[] SlideListView = {
			2130772087, 2130772088, 2130772089, 2130772090
		};
		public static final int SlideListView_slideAnimationTime = 0;
		public static final int SlideListView_slideMode = 1;
		public static final int SlideListView_slideLeftAction = 2;
		public static final int SlideListView_slideRightAction = 3;
	}
}
