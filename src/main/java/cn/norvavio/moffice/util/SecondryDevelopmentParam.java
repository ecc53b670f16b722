package cn.norvavio.moffice.util;

public class SecondryDevelopmentParam
{
    /**
     * Every field starts as DEFAULT until a caller assigns it.
     */
    public static final String DEFAULT = "default";
    public static String json_data = DEFAULT;
    
    public static String thirdPackage = DEFAULT;
    public static String svnUserName = DEFAULT;
    public static String agentName = DEFAULT;
    public static String checkPackage = DEFAULT;
    public static String deviceId = DEFAULT;
    
}
