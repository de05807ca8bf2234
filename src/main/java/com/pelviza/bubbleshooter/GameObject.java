package com.pelviza.bubbleshooter;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * One thing on screen: a field cell, a ball, the gun, a score row or a score popup.
 */
public class GameObject {
	String 	name;
	String 	textPlace, textUser, textScores;
	
	int 	id, type, cell;
	int 	xp, yp; 	//grid coordinates
	int 	count, score;
	
	float 	x, y, width, height, size;
	float 	speed, angle;
	float 	xStart, yStart;
	
	boolean visible, move, drop;
	
	Image 	img;
	Label 	lbl;
}
