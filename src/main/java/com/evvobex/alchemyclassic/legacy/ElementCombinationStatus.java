/*
 * Tip states a combination can have, with the int codes PointsHelper stores: 0 Unknown, 1
 * GroupView, 2 ElementView; any other code reads back as Unknown.
 */
package com.evvobex.alchemyclassic.legacy;

public enum ElementCombinationStatus {
	Unknown, GroupView, ElementView;
	
	public static ElementCombinationStatus getFromInt( int status )
	{
		switch(status)
		{
		case 1:
			return GroupView;
		case 2:
			return ElementView;
		default:
			return Unknown;
		}
	}
	
	public static int getIntValue( ElementCombinationStatus status )
	{
		if( status == GroupView )
			return 1;
		if( status == ElementView )
			return 2;
		return 0;
	}
}
