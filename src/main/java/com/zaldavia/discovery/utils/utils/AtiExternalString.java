/*
 * Fetches texts from a resource bundle without ever throwing: a null bundle or key, a missing key
 * or any other error returns a marker holding the key or the exception instead. It also keeps a
 * current locale, the JVM default at class load and replaceable through setLocale, alongside a
 * fixed English locale.
 */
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
      return englishLocale;
   }

   public static Locale getLocale() {
      return currentLocale;
   }

   public static void setLocale(Locale locale) {
      currentLocale = locale;
   }

   public static String getString(ResourceBundle bundle, String key) {
      try {
         return bundle.getString(key);
      } catch (NullPointerException e) {
         return "[" + key + "]";
      } catch (MissingResourceException e) {
         return "<" + key + ">";
      } catch (Exception e) {
         return "{" + e + "}";
      }
   }

   /**
    * The arguments fill the pattern's numbered slots through MessageFormat; a malformed pattern
    * lands in the general catch.
    */
   public static String getString(ResourceBundle bundle, String key, Object[] arguments) {
      try {
         String pattern = bundle.getString(key);
         return MessageFormat.format(pattern, arguments);
      } catch (NullPointerException e) {
         return "[" + key + "]";
      } catch (MissingResourceException e) {
         return "<" + key + ">";
      } catch (Exception e) {
         return "{" + e + "}";
      }
   }
}
