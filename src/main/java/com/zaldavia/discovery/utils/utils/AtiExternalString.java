package com.zaldavia.discovery.utils.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AtiExternalString {
   private static Locale currentLocale;
   private static Locale englishLocale;

   static {
      currentLocale = Locale.getDefault();
      englishLocale = Locale.ENGLISH;
   }

   public static Locale getEnglish() {
      Locale locale = englishLocale;
      return locale;
   }

   public static Locale getLocale() {
      Locale locale = currentLocale;
      return locale;
   }

   public static void setLocale(Locale locale) {
      currentLocale = locale;
   }

   public static String getString(ResourceBundle bundle, String key) {
      try {
         String value = bundle.getString(key);
         return value;
      } catch (NullPointerException e) {
         return "[" + key + "]";
      } catch (MissingResourceException e) {
         return "<" + key + ">";
      } catch (Exception e) {
         return "{" + e + "}";
      }
   }

   public static String getString(ResourceBundle bundle, String key, Object[] arguments) {
      try {
         String pattern = bundle.getString(key);
         String value = MessageFormat.format(pattern, arguments);
         return value;
      } catch (NullPointerException e) {
         return "[" + key + "]";
      } catch (MissingResourceException e) {
         return "<" + key + ">";
      } catch (Exception e) {
         return "{" + e + "}";
      }
   }
}
