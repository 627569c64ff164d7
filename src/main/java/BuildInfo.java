public class BuildInfo
{
	/**
	 * BUILD and BUILD_DATE appear in the help banner; BUILD_TIME does not.
	 */
	public static final String BUILD_DATE = "20070623";
	public static final String BUILD_TIME = "2310";
	public static final int BUILD = 14;
}
