package com.app.skzq.bean;

/**
 * A row of the standings list of the ranking screen: the same row as TMatchIntegral (teamName,
 * logoAddress and the boxed winNum, drawNum, loseNum and integral, which may be null).
 */
public class TTeamIntegral extends TMatchIntegral {
}
