/*
 * Works out the page-curl geometry for a page peeled from its top-right corner, treating the line
 * y=0 as the top edge and x=rightBottom.x as the right edge. getDrawFinger and limitFingerPoint
 * first adjust the drag point. getCoordinates, through getQuadPoints, then fills the fold
 * crossings and curve points of the shared DrawPoints object. getAreas turns those points into
 * Paths, and the shadow methods turn them into rotated gradient strips. isFlipOrNot and
 * isNearFlipBorder set draw.doFlip, which getFlipEndPoint reads to choose where the animation
 * ends.
 */
package com.cyrinix.magazine.coordinate;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.LineEquation;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

public class TRCoordinates extends Coordinates{

		/**
		 * The fold line is the perpendicular bisector of rightTop and finger, since folding the
		 * corner onto the finger leaves every fold point the same distance from both; crossH and
		 * crossV are where it meets the top and right edges.
		 */
		public void getCoordinates(DrawPoints draw){
			float rect_width = draw.rightBottom.getX(), rect_height = draw.rightBottom.getY();
			/**
			 * LineEquation pbLineEquation 
			 * 点draw.finger和点draw.rightTop连线的垂直平分线
			*/
			LineEquation righttop_finger= new LineEquation(draw.rightTop, draw.finger);
			LineEquation pbLineEquation = righttop_finger.getPBLine(new Point((draw.rightTop.getX()+draw.finger.getX())/2, (draw.rightTop.getY()+draw.finger.getY())/2));
			//求与X轴的交点
			float temp_x = pbLineEquation.getXbyY(0);
			draw.crossH =new Point(temp_x, 0);
			//求与右边界的交点 
		    float temp_y = pbLineEquation.getYbyX(rect_width);
			draw.crossV =new Point(rect_width, temp_y);
			//求y大于结束点
			if(temp_y > rect_height){
				// When the fold leaves the right edge below the page, the line through rightBottom
				// parallel to rightTop-finger is perpendicular to the fold, so cross is the foot
				// of that perpendicular and upVertex is rightBottom mirrored across the fold.
				LineEquation parrelLineEquation = righttop_finger.parallelLine(draw.rightBottom);
				Point cross = parrelLineEquation.getCross(pbLineEquation);
				float dx = draw. rightBottom.getX()-cross.getX();
				float dy = draw.rightBottom.getY() -cross.getY();
				// Example: rightBottom (480,800) and cross (500,780) give dx=-20 and dy=20, so
				// upVertex is (520,760).
				draw.upVertex = new Point(draw.rightBottom.getX()-2*dx,draw.rightBottom.getY()-2*dy);
			}else
				draw.upVertex = new Point(rect_width, temp_y);//线条和右边相交
			getQuadPoints(draw);
		}
		
		/**
		 * 求其他顶点的位置，4个贝塞尔曲线用的顶点
		*/
		private void getQuadPoints(DrawPoints d){
			// Must run after crossH and crossV are set, because each point here is derived from
			// them.
			float rect_width = d.rightBottom.getX();
			//down's 两个叉点
			d.downLine = new Point((d.finger.getX()+d.crossH.getX())/2, (d.finger.getY()+d.crossH.getY())/2);
			d.upLine = new Point((d.finger.getX() +d.crossV.getX())/2, (d.finger.getY()+d.crossV.getY())/2);
			// The line through the two finger-side midpoints is parallel to the fold and halfway
			// between the fold and the finger, that is 3/4 of the way from rightTop to finger;
			// downBorder and upBorder are its crossings with the top and right edges.
			LineEquation linebb = new LineEquation(d.upLine, d.downLine);
			float temp_x = linebb.getXbyY(0);
			d.downBorder = new Point(temp_x, 0);
			//求与右边界的交点 
		    float temp_y = linebb.getYbyX(rect_width);
			d.upBorder = new Point(rect_width, temp_y);
			
			//2个贝塞尔曲线的顶点
			d.downCenter = new Point(((d.downLine.getX()+d.downBorder.getX())/2+d.crossH.getX())/2,
					                 ((d.downLine.getY()+d.downBorder.getY())/2+d.crossH.getY())/2);
			// Averaging the end midpoint with the control point gives a quadratic Bezier at t=0.5.
			// Example: downBorder (100,0), crossH (200,0) and downLine (160,80) give
			// ((130,40)+(200,0))/2 = (165,20).
			d.upCenter = new Point(((d.upLine.getX()+d.upBorder.getX())/2+d.crossV.getX())/2,
					                 ((d.upLine.getY()+d.upBorder.getY())/2 + d.crossV.getY())/2);
		}
		/**
		 * 返回需要画的两个区域
		 */
		public PageAreas getAreas(DrawPoints d){
			// Both paths read points filled by getCoordinates, so it must have run on the same
			// DrawPoints first.
			PageAreas pages = new PageAreas();
			// A polygon from the corner through both border points and both curve midpoints,
			// approximating the uncovered area.
			pages.nextPath = new Path();//下一页区域
			pages.nextPath.moveTo(d.rightTop.getX(), d.rightTop.getY());
			pages.nextPath.lineTo(d.downBorder.getX(), d.downBorder.getY());
			pages.nextPath.lineTo(d.downCenter.getX(), d.downCenter.getY());
			pages.nextPath.lineTo(d.upCenter.getX(),d.upCenter.getY());	
			pages.nextPath.lineTo(d.upBorder.getX(), d.upBorder.getY());
			pages.nextPath.close();
			
			// Runs from the top-edge border along the curve via crossH, through the finger, and
			// back along the curve via crossV to the corner, enclosing the curled region.
			pages.backPath = new Path();//翻转的区域
			pages.backPath.moveTo(d.downBorder.getX(), d.downBorder.getY());
			pages.backPath.quadTo(d.crossH.getX(), d.crossH.getY(),d.downLine.getX(), d.downLine.getY());
			pages.backPath.lineTo(d.finger.getX(), d.finger.getY());
			pages.backPath.lineTo(d.upLine.getX(), d.upLine.getY());
			pages.backPath.quadTo(d.crossV.getX(), d.crossV.getY(), d.upBorder.getX(), d.upBorder.getY());			
			pages.backPath.lineTo(d.rightTop.getX(), d.rightTop.getY());
			pages.backPath.close();
			
			return pages;
		}
		//矫正touch点
		public void limitFingerPoint(DrawPoints mDraw){
			// The finger is clamped to x at most the width and y at least 1 before the search.
			float rect_width = mDraw.rightBottom.getX();
			mDraw.finger.setX(Math.min(rect_width, mDraw.finger.getX()));
			mDraw.finger.setY(Math.max(1, mDraw.finger.getY()));
			float dy=-1;
			// This +1 step and the loop's first -1 step add up to zero, so the test is first made
			// at the clamped position.
			mDraw.moveFinger(0, -dy);
			LineEquation aLine ;
			Point c;
			// The perpendicular at the 3/4 point is the line that sets downBorder. The finger
			// steps up one pixel at a time until that line meets y=0 at a positive x, which keeps
			// the curl border inside the page, or until y reaches 1.
			do{	
				mDraw.moveFinger(0, dy);
				aLine= new LineEquation(mDraw.rightTop,mDraw.finger);//直角边
				c = new Point((mDraw.rightTop.getX()+3*mDraw.finger.getX())/4,(mDraw.rightTop.getY()+3*mDraw.finger.getY())/4);
			}while(aLine.getPBLine(c).getXbyY(0)<=0&&mDraw.finger.getY()>1);
		}
		
		//下一页的边缘阴影
		public ShadowObject getNextPageShadowObject(DrawPoints draw){
			// A deep-coloured strip sits between the curl border and the fold, pivoted where the
			// border line meets the corner's row.
			ShadowObject shadow = new ShadowObject();
			shadow.drawable =new GradientDrawable( GradientDrawable.Orientation.RIGHT_LEFT, deepColors);
			shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			LineEquation lineEquation_bu = new LineEquation(draw.downBorder,draw.upBorder);
			float y2 = draw.rightTop.getY();
			float x2 = lineEquation_bu.getXbyY(y2);
			float degree = getShadowRotation(draw);
			
			float dx = draw.crossH.getX()-x2;
			// Both lines are perpendicular to rightTop-finger, so projecting their horizontal gap
			// onto that direction with the cosine gives the distance between them.
			float moveLength = dx*(float)Math.cos(degree*Math.PI/180);
			
			// Using the page diagonal as the strip length lets the strip cover the page at any
			// rotation.
			int longOrwide = (int)getLengthBetweenPoints(draw.leftTop,draw.rightBottom);
			int left = (int)(x2+0.5f);
			int top = (int)(y2+0.5f);
			int right = (int)(x2 +moveLength + 0.5f);
			int bottom = (int)(y2 + longOrwide+0.5f);
			shadow.bounds = new Rect(left,top,right,bottom);
			shadow.drawable.setBounds(shadow.bounds);
			shadow.angle = getShadowRotation(draw);	
			shadow.rotatePoint = new Point(x2,y2);
			return shadow;
		}
		
		/**
		 * atan yields (-90,90) degrees, and positive values are shifted by -180, so the result
		 * lies in (-180,0); a slope of 1 gives 45 and then -135.
		 */
		public float getBackPageRotation(DrawPoints draw){
			LineEquation lineEquation_finger= new LineEquation(draw.finger, draw.crossH);
			float c= (float)(180*Math.atan(lineEquation_finger.getK())/Math.PI);
			return c<0?c:(c-180);
		}
		/**
		 * Returns a new Point, so callers cannot move the finger through it.
		 */
		public Point getBackPagePoint(DrawPoints draw){
			float x = draw.finger.getX();
			float y = draw.finger.getY();
			return new Point(x,y);
		}
		/**
		 * When doFlip is set, the page ends one full width left of the origin; otherwise it
		 * returns to the right edge at the corner's height.
		 */
		@Override
		public Point getFlipEndPoint(DrawPoints draw) {
			return draw.doFlip ? new Point(-(draw.rightBottom.getX()), draw.rightTop.getY()) 
			:new Point(draw.rightBottom.getX(),draw.rightTop.getY());
		}
		/**
		 * Only ever sets doFlip to true when x is within FLIP_BORDER_LEN of the left side; it
		 * never clears it.
		 */
		@Override
		public boolean isNearFlipBorder(DrawPoints draw, float x, float y) {
			boolean isNear = false;
			if(x<FLIP_BORDER_LEN){
				isNear = true;
				draw.doFlip = true;
			}
			return isNear;
		}
		/**
		 * Slope angle of the corner-to-finger line in degrees, within (-90,90).
		 */
		private float getShadowRotation(DrawPoints draw){
			LineEquation lineEquation_finger= new LineEquation(draw.rightTop,draw.finger);
			float c= (float)(180*Math.atan(lineEquation_finger.getK())/Math.PI);
			return c;
		}		
		/**
		 * Distances are measured from the right edge. Moving left or staying still flips: with
		 * width 480, a last x of 400 (80) and a new x of 390 (90) set doFlip. The first call, with
		 * no lastPoint, also flips.
		 */
		@Override
		public void isFlipOrNot(DrawPoints draw, float x, float y) {
			float b_x = draw.rightBottom.getX();
			float new_x = b_x - x;
			if(draw.lastPoint == null){
				draw.doFlip = true;
			}else{
				float last_x = b_x - draw.lastPoint.getX();
			     if(new_x>=last_x)
	 	      		draw.doFlip = true;
	 	      	 else
					draw.doFlip = false;
			}
		     draw.setLastPoint(x,y);
		}	
		
		/**
		 * Uses the same gap width as the next-page shadow, but in the opposite direction and at
		 * the negated angle. Its pivot is level with the finger, offset right by the finger's
		 * distance to crossH.
		 */
		@Override
		public ShadowObject getBackPageShadowObject(DrawPoints draw) {		
			ShadowObject shadow = new ShadowObject();
			shadow.drawable =new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, deepColors);
			shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			
			// crossH is on the fold, so this also equals its distance from rightTop.
			float lengthBetweenFinger = getLengthBetweenPoints(draw.crossH,draw.finger);
			float y1 = draw.finger.getY();
			float x1 = draw.finger.getX()+lengthBetweenFinger;
			shadow.rotatePoint = new Point(x1,y1);
			
			LineEquation lineEquation_bu = new LineEquation(draw.downBorder,draw.upBorder);
			float y2 = draw.rightTop.getY();
			float x2 = lineEquation_bu.getXbyY(y2);		
			float degree = getShadowRotation(draw);				
			float dx = draw.crossH.getX()-x2;
			float moveLength = dx*(float)Math.cos(degree*Math.PI/180);
		  		
			int longOrwide = (int)getLengthBetweenPoints(draw.leftTop, draw.rightBottom);	
			int left = (int)(x1-moveLength +0.5f);
			int top = (int)(y1+0.5f);
			int right = (int)(x1 +0.5f)+5;
			// Twice the diagonal, with 5 extra pixels on the right, keeps the rotated strip
			// covering the curled page.
			int bottom = (int)(y1 +2*longOrwide+0.5f);
			shadow.bounds = new Rect(left,top,right,bottom);
			shadow.drawable.setBounds(shadow.bounds);
			shadow.angle = -getShadowRotation(draw);	
			return shadow;
		}
		/**
		 * A strip BORDER_SHADOW_LEN wide to the left of the finger, rotated about the finger to
		 * follow the finger-to-crossV edge. The path limits drawing to the area near that edge.
		 */
		@Override
		public ShadowObject getTopBorderShadowObject(DrawPoints d) {
			ShadowObject shadow = new ShadowObject();
		  	shadow.drawable =new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT,lightColors);
		  	shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		  	shadow.rotatePoint = d.finger;
			shadow.angle = getAngleOfPoints(d.finger,d.crossV) -90;
			 		
			float length = getLengthBetweenPoints(d.finger,d.crossV)+BORDER_SHADOW_LEN;
			int left  = (int)(d.finger.getX()-BORDER_SHADOW_LEN+0.5f);
			int top = (int)(d.finger.getY()-BORDER_SHADOW_LEN+0.5f);
			int right = (int)(d.finger.getX()+0.5f);
			int bottom = (int)(d.finger.getY()+length -BORDER_SHADOW_LEN +0.5f);
			shadow.bounds  = new Rect(left,top,right,bottom);
			shadow.drawable.setBounds(shadow.bounds);		
			/**
			 * 多边形绝对位置
			 */		
			double angle = Math.PI/4- Math.atan2(d.crossH.getY()-d.finger.getY(), d.finger.getX()-d.crossH.getX());	
			// The polygon's first point sits BORDER_SHADOW_LEN*BORDER_SHADOW_FINAL from the
			// finger, at an angle taken from the finger-to-crossH direction; the bottom shadow
			// computes the same point.
			double dx = BORDER_SHADOW_LEN*BORDER_SHADOW_FINAL*Math.cos(angle);
			double dy = BORDER_SHADOW_LEN*BORDER_SHADOW_FINAL*Math.sin(angle);
			float x1 = (float)(d.finger.getX()+dx);
		    float y1 = (float)(d.finger.getY()+dy);
			shadow.path = new Path();
	 		shadow.path.moveTo(x1,y1);	
			shadow.path.lineTo(d.finger.getX(),d.finger.getY());
			shadow.path.lineTo(d.crossV.getX(),d.crossV.getY());
			shadow.path.lineTo(d.upBorder.getX(),d.upBorder.getY());				
			shadow.path.close();
			return shadow;
		}
		
		/**
		 * Mirrors the top shadow to the finger's right, with its path ending on the top-edge
		 * points crossH and downBorder.
		 */
		@Override
		public ShadowObject getBottomBorderShadowObject(DrawPoints d) {
			ShadowObject shadow = new ShadowObject();
		  	shadow.drawable =new GradientDrawable( GradientDrawable.Orientation.RIGHT_LEFT,lightColors);
		  	shadow.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		  	shadow.rotatePoint = d.finger;
			shadow.angle = getAngleOfPoints(d.finger,d.crossV) -180;
			 		
			float length = getLengthBetweenPoints(d.finger,d.crossH)+BORDER_SHADOW_LEN;
			int left  = (int)(d.finger.getX() +0.5f);
			int top = (int)(d.finger.getY()-BORDER_SHADOW_LEN+0.5f);
			int right = (int)(d.finger.getX()+BORDER_SHADOW_LEN+0.5f);
			int bottom = (int)(d.finger.getY()+length - BORDER_SHADOW_LEN + 0.5f);
			shadow.bounds  = new Rect(left,top,right,bottom);
			shadow.drawable.setBounds(shadow.bounds);	
			
			/**
			 * 多边形绝对位置
			 */
			double angle = Math.PI/4 - Math.atan2(d.crossH.getY()-d.finger.getY(), d.finger.getX()-d.crossH.getX());
			double dx = BORDER_SHADOW_LEN*BORDER_SHADOW_FINAL*Math.cos(angle);
			double dy = BORDER_SHADOW_LEN*BORDER_SHADOW_FINAL*Math.sin(angle);
			float x1 = (float)(d.finger.getX()+dx);
			float y1 = (float)(d.finger.getY()+dy);
			shadow.path = new Path();
	 		shadow.path.moveTo(x1,y1);			
			shadow.path.lineTo(d.finger.getX(),d.finger.getY());
			shadow.path.lineTo(d.crossH.getX(),d.crossH.getY());
			shadow.path.lineTo(d.downBorder.getX(),d.downBorder.getY());
			shadow.path.close();
			
			return shadow;
		}
		
		/**
		 * When the drag starts away from the corner, the finger is turned into the place the
		 * corner would reach.
		 */
		public void getDrawFinger(DrawPoints draw){
			float rect_width = draw.rightBottom.getX();
			draw.finger.setX(Math.min(rect_width, draw.finger.getX()));
			draw.finger.setY(Math.max(1, draw.finger.getY()));
			
			//y=kx+b;
			LineEquation lineEquation_finger= new LineEquation(draw.finger, draw.startPoint);
			float a = draw.rightTop.getX();
			// startPoint is moved onto the right edge along the drag line, and its y is kept no
			// higher than the corner.
			if(draw.startPoint.getX()!= a){
				float b = lineEquation_finger.getYbyX(a);
				//if in dragRegion y=b
				b = b>=draw.rightTop.getY()?b:draw.rightTop.getY();
				draw.setStartPoint(a, b);
			}
			// A start below the corner means the fold bisects finger and startPoint. The line
			// through rightTop parallel to the drag meets the fold at its foot, so doubling that
			// offset mirrors the corner across the fold.
			if(draw.startPoint.getY()> draw.rightTop.getY()){
				float x = (draw.finger.getX() + draw.startPoint.getX())/2;//center Point's x
				float y = (draw.finger.getY()+ draw.startPoint.getY())/2;//center Point's y
				//CP = crossPoint
				LineEquation pbLineEquation = lineEquation_finger.getPBLine(x,y);
				LineEquation parrelLineEquation_left = lineEquation_finger.parallelLine(draw.rightTop);
				Point CP_topLine = pbLineEquation.getCross(parrelLineEquation_left);
				
				//save Point topBorderCross after flipping
				float temp_x = CP_topLine.getX()-draw.rightTop.getX();
				float temp_y = CP_topLine.getY() -draw.rightTop.getY();			
				x = draw.rightTop.getX()+2*temp_x;//new finger's x
				y = draw.rightTop.getY()+2*temp_y;//new finger's y
								
				// If the mirrored corner falls left of x=0, it is pulled back along the parallel
				// line to x=0.
				if(x<0){
					x = 0;
					y = parrelLineEquation_left.getYbyX(0);
				}
				draw.setFinger(x,y);
				
			}
			limitFingerPoint(draw);// limit position of finger
		}		
		/**
		 * Returns the DrawPoints' own rightTop object, not a copy.
		 */
		@Override
		public Point getCorner(DrawPoints draw) {
			return draw.rightTop;
		}
		@Override
		public String toString() {		
			return "Top right coordinates";
		}	
	}
