/*
 * Holds the backend base address and the endpoint names appended to it to form each request
 * address. The base comes from the JVM property "backend.url" when it is set, or a built-in
 * default otherwise.
 */
package com.fenrirel.util;

public class Constants {

	/**
	 * Suffixes are joined by plain concatenation, so the base must end in a slash. For example,
	 * the base plus "getratestar" forms the star-fetch address.
	 */
	public static final String URL = System.getProperty("backend.url", "https://backend.example/");
	public static final String signUpUrlSuffix = "createstar";
	public static final String loginUrlSuffix = "starlogin";
	public static final String profileUrlSuffix = "starprofile";
	public static final String getSchoolListSuffix = "getstarschools";
	public static final String enterInRacePopulateUrlSuffix = "enterRacePage";
	public static final String enterInRaceUrlSuffix = "authorizeParticipation";
	public static final String getRateStarSuffix = "getratestar";
	public static final String nextRateStarSuffix = "nextratestar";
	public static final String getNewsFeedSuffix = "getnews";
	public static final String feedbackSuffix = "getfeedback";
	public static final String postNewsSuffix = "postnews";
}
