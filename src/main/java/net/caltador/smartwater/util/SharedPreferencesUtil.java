/*
 * Static helpers that read and write app settings and user data in the shared preferences object
 * held on MyApplication.sp, so that object must be set up before any call. Each write opens an
 * editor and calls apply(), which updates the in-memory values at once and saves to disk in the
 * background. Two of the getters also write, so their result changes after the first call. The
 * widget list and the four favourites lists are stored as comma-separated strings and split or
 * rebuilt on each access.
 */
package net.caltador.smartwater.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.core.MyApplication;

public class SharedPreferencesUtil {

    /**
     * Reads the flag and then clears it, so only the first call ever returns true. A second call
     * in the same run already returns false, so callers that need the answer more than once must
     * keep it themselves.
     */
    public static boolean isFirstBoot(){
        boolean isFirstBoot = MyApplication.sp.getBoolean("isFirstBoot",true);
        if(isFirstBoot){
            SharedPreferences.Editor editor = MyApplication.sp.edit();
            editor.putBoolean("isFirstBoot",false);
            editor.apply();
        }
        return isFirstBoot;
    }

    public static void setUserName(String userName) {
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putString("userName",userName);
        editor.apply();
    }

    /**
     * Returns "" when no name has been stored, and the same holds for the phone and password
     * getters.
     */
    public static String getUserName() {
        return MyApplication.sp.getString("userName","");
    }

    public static String getPhone() {
        return MyApplication.sp.getString("phone","");
    }

    public static void setPhone(String phone) {
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putString("phone",phone);
        editor.apply();
    }

    public static String getPassword() {
        return MyApplication.sp.getString("password","");
    }

    public static void setPassword(String password) {
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putString("password",password);
        editor.apply();
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean isAutoLogin() {
        return MyApplication.sp.getBoolean("isAutoLogin",true);
    }

    public static void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putBoolean("isAutoLogin",isAutoLogin);
        editor.apply();
    }

    public static void setFloodSeason(boolean isFloodSeason) {
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putBoolean("isFloodSeason",isFloodSeason);
        editor.apply();
    }

    public static boolean isFloodSeason() {
        return false;
    }

    public static String getAppType() {
        return "zhfx";
    }


    public static String getHomeTitle(){
        return MyApplication.sp.getString("homeTitle","-");
    }

    public static void setHomeTitle(String title){
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putString("homeTitle",title);
        editor.apply();
    }

    /**
     * When the key is absent, the default list is used. Once setWidgetList has run, even an empty
     * saved string replaces that default and gives an empty list.
     */
    public static List<String> getWidgetList(){
        String str=MyApplication.sp.getString("widgetList", "rain,water,typhoon");
        //去掉不再使用的组件
        str=str.replace("tide","").replace("weather","").replace("shuiwei","").replace("yuliang","");
        // Removal is by substring, so stored "rain,tide,water" becomes "rain,,water" and splits to
        // rain, "" and water. The loop drops the empty entry, and split itself drops trailing
        // empties.
        String[] strings=str.split(",");
        List<String> list=new ArrayList<>();
        for(String s: strings){
            if(!s.equals(""))
            list.add(s);
        }
        return list;
    }

    /**
     * Each entry gets a trailing comma, so [rain, water] is stored as "rain,water,". getWidgetList
     * ignores that last empty piece.
     */
    public static void setWidgetList(List<String> list){
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<list.size();i++){
            sb.append(list.get(i));
            sb.append(",");
        }
        SharedPreferences.Editor editor = MyApplication.sp.edit();
        editor.putString("widgetList",sb.toString());
        editor.apply();
    }

    public static void setDistrict(String district){
        MyApplication.sp.edit().putString("district",district).apply();
    }

    /**
     * Needs a stored value of at least four characters, or substring throws
     * StringIndexOutOfBoundsException. For "abcd" it returns "cd", and the default gives its own
     * characters at indices 2 and 3.
     */
    public static String getDistrict(){
        //取保存值的第3、4个字符
        return MyApplication.sp.getString("district","nbnb").substring(2,4);
    }

    /**
     * Returns true once for each new versionName and saves it, so later calls return false until
     * the version changes again. A fresh install gets the default "0" and counts as new unless
     * versionName is "0".
     */
    public static boolean isFirstBootAfterUpdate(){
        //本次的versionname和保存的比较，有不同的话就更新
        String saved=MyApplication.sp.getString("versionname","0");
        if(saved.equals(MyApplication.versionName)){
            return false;
        }else{
            MyApplication.sp.edit().putString("versionname",MyApplication.versionName).apply();
            return true;
        }
    }

    public static void setAppType(String appType){
        MyApplication.sp.edit().putString("apptype",appType).apply();
    }

    /**
     * Returns the raw stored string, which after a removal can end with a comma.
     */
    public static String getTideFavoritesList(){
        return MyApplication.sp.getString("tidefavoriteslist","");
    }

    /**
     * Compares whole elements, so id "12" does not match a stored "123". An empty list returns
     * false before splitting.
     */
    public static boolean ifTideFavorites(String id){
        String list=MyApplication.sp.getString("tidefavoriteslist","");
        if(list.equals("")){
            return false;
        }
        String[] strings=list.split(",");
        for(String str:strings){
            if(str.equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Does not check for duplicates, so adding "b" twice to "a" stores "a,b,b".
     */
    public static void addTideFavorites(String id){
        String list=MyApplication.sp.getString("tidefavoriteslist","");
        if(list.equals("")){
            MyApplication.sp.edit().putString("tidefavoriteslist",id).apply();
        }else{
            MyApplication.sp.edit().putString("tidefavoriteslist",list+","+id).apply();
        }
    }

    /**
     * Drops every copy of the id and rebuilds the list with a trailing comma, so "a,b,c" minus b
     * becomes "a,c,". A later add then stores "a,c,,d". The empty element never equals a non-empty
     * id, so the check methods are unaffected.
     */
    public static void removeTideFavorites(String id){
        String list=MyApplication.sp.getString("tidefavoriteslist","");
        if(list.equals("")){
            return;
        }
        String[] strings=list.split(",");
        StringBuilder sb=new StringBuilder();
        for(String str:strings) {
            if(!str.equals(id)) {
                sb.append(str);
                sb.append(",");
            }
        }
        MyApplication.sp.edit().putString("tidefavoriteslist",sb.toString()).apply();
    }

    /**
     * River water favourites follow the tide scheme under their own key, so the two lists never
     * share entries.
     */
    public static String getRiverWaterFavoritesList(){
        return MyApplication.sp.getString("riverwaterfavoriteslist","");
    }

    /**
     * Same whole-element match as ifTideFavorites, which returns false for an empty list.
     */
    public static boolean ifRiverWaterFavorites(String id){
        String list=MyApplication.sp.getString("riverwaterfavoriteslist","");
        if(list.equals("")){
            return false;
        }
        String[] strings=list.split(",");
        for(String str:strings){
            if(str.equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends with a comma unless the list is empty. Duplicates are kept.
     */
    public static void addRiverWaterFavorites(String id){
        String list=MyApplication.sp.getString("riverwaterfavoriteslist","");
        if(list.equals("")){
            MyApplication.sp.edit().putString("riverwaterfavoriteslist",id).apply();
        }else{
            MyApplication.sp.edit().putString("riverwaterfavoriteslist",list+","+id).apply();
        }
    }

    /**
     * Removes all copies of the id and leaves a trailing comma, as in removeTideFavorites.
     */
    public static void removeRiverWaterFavorites(String id){
        String list=MyApplication.sp.getString("riverwaterfavoriteslist","");
        if(list.equals("")){
            return;
        }
        String[] strings=list.split(",");
        StringBuilder sb=new StringBuilder();
        for(String str:strings) {
            if(!str.equals(id)) {
                sb.append(str);
                sb.append(",");
            }
        }
        MyApplication.sp.edit().putString("riverwaterfavoriteslist",sb.toString()).apply();
    }

    /**
     * Reservoir water favourites use the same comma-separated scheme under their own key.
     */
    public static String getResWaterFavoritesList(){
        return MyApplication.sp.getString("reswaterfavoriteslist","");
    }

    public static boolean ifResWaterFavorites(String id){
        String list=MyApplication.sp.getString("reswaterfavoriteslist","");
        if(list.equals("")){
            return false;
        }
        String[] strings=list.split(",");
        for(String str:strings){
            if(str.equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same append rule as the other lists. The id goes in unchanged, so an id containing a comma
     * would later be read back as two entries.
     */
    public static void addResWaterFavorites(String id){
        String list=MyApplication.sp.getString("reswaterfavoriteslist","");
        if(list.equals("")){
            MyApplication.sp.edit().putString("reswaterfavoriteslist",id).apply();
        }else{
            MyApplication.sp.edit().putString("reswaterfavoriteslist",list+","+id).apply();
        }
    }

    /**
     * Removing the only stored id writes "", which brings the list back to its empty state.
     */
    public static void removeResWaterFavorites(String id){
        String list=MyApplication.sp.getString("reswaterfavoriteslist","");
        if(list.equals("")){
            return;
        }
        String[] strings=list.split(",");
        StringBuilder sb=new StringBuilder();
        for(String str:strings) {
            if(!str.equals(id)) {
                sb.append(str);
                sb.append(",");
            }
        }
        MyApplication.sp.edit().putString("reswaterfavoriteslist",sb.toString()).apply();
    }


    /**
     * Rain favourites are the fourth list using this scheme.
     */
    public static String getRainFavoritesList(){
        return MyApplication.sp.getString("rainfavoriteslist","");
    }

    public static boolean ifRainFavorites(String id){
        String list=MyApplication.sp.getString("rainfavoriteslist","");
        if(list.equals("")){
            return false;
        }
        String[] strings=list.split(",");
        for(String str:strings){
            if(str.equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without a duplicate check, like the other add methods.
     */
    public static void addRainFavorites(String id){
        String list=MyApplication.sp.getString("rainfavoriteslist","");
        if(list.equals("")){
            MyApplication.sp.edit().putString("rainfavoriteslist",id).apply();
        }else{
            MyApplication.sp.edit().putString("rainfavoriteslist",list+","+id).apply();
        }
    }

    /**
     * Same rebuild as the other remove methods, with a trailing comma left on the result.
     */
    public static void removeRainFavorites(String id){
        String list=MyApplication.sp.getString("rainfavoriteslist","");
        if(list.equals("")){
            return;
        }
        String[] strings=list.split(",");
        StringBuilder sb=new StringBuilder();
        for(String str:strings) {
            if(!str.equals(id)) {
                sb.append(str);
                sb.append(",");
            }
        }
        MyApplication.sp.edit().putString("rainfavoriteslist",sb.toString()).apply();
    }

    /**
     * Stored as given. getServInfoNow returns "" until this has been called.
     */
    public static void setServInfoNow(String servInfo) {
        MyApplication.sp.edit().putString("servInfoNow", servInfo).apply();
    }

    public static String getServInfoNow() {
        return MyApplication.sp.getString("servInfoNow", "");
    }

    /**
     * @param isRead 用户个人隐私条款是否已读取
     */
    public static void setUserPrivacy(boolean isRead){
        SharedPreferences.Editor editor=MyApplication.sp.edit();
        editor.putBoolean("userPrivacy",isRead);
        editor.apply();
    }

    /**
     * @return 用户个人隐私条款是否已读取
     */
    public static boolean getUserPrivacy(){
        // Stays false until setUserPrivacy(true) has been called.
        return MyApplication.sp.getBoolean("userPrivacy",false);
    }
}
