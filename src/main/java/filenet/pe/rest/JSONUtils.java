package filenet.pe.rest;

import filenet.vw.base.DateHelper;
import filenet.vw.base.logging.Logger;
import filenet.vw.toolkit.utils.VWCommandLineArgs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Miscellaneous JSON utilities
 */
public class JSONUtils
{

   protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_UTILS);

   protected static final String m_className = "JSONUtils";

   private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

   /**
    * Compare 2 strings representing JSON formatted objects.
    * @param sJson1 string representing a JSON object
    * @param sJson2 string representing a JSON object
    * @returns always false; the comparison is not implemented.
    */
   public static boolean JSONStringsAreEqual(String sJson1, String sJson2)
   {
      return false;
   }

   /**
    * Create a JSON Object (or Array) from a string
    * @param jsonString string representing a JSON Object (or Array)
    * @returns JSONArtifact (JSONObject or JSONArray) representing the string contents
    * @returns null if string not valid JSON
    */
   public static JSONArtifact getJSONFromString(String jsonString)
   {
      JSONArtifact jo = null;

      try
      {
         // Only a leading '[' selects array parsing, so leading whitespace before '[' sends an
         // array to JSONObject, which fails and yields null. A null jsonString throws here and is
         // also swallowed, returning null.
         if (jsonString.startsWith("["))
            jo = new JSONArray(jsonString);
         else
            jo = new JSONObject(jsonString);
      }
      catch (Exception e)
      {}

      // Null means the input was null or not valid JSON; callers cannot tell the two apart.
      return jo;
   }

   /**
    * Create a JSON Object (or Array) from a REST response
    * @param resp the response received
    * @returns JSONArtifact representing the response content
    * @returns null if string not valid JSON
    */
   public static JSONArtifact getJSONFromResponse(IPEResourceResponse resp) throws IOException, JSONException
   {
      StringBuffer respBuf = new StringBuffer();

      resp.write(respBuf);
      // Content that is not valid JSON gives null rather than an exception, so callers must check
      // for null.
      return getJSONFromString(respBuf.toString());
   }

   /**
    * Determine if JSON objects are equal.
    * Strings holding valid JSON are compared as JSON objects or arrays.
    * Other values must be equal.
    */
   @SuppressWarnings("unchecked")
   public static boolean ObjectsAreEqual(Object obj1, Object obj2) throws JSONException
   {
      JSONArtifact js1 = null, js2 = null;

      // Null equals only another null.
      if (obj1 == null || obj2 == null)
         return obj1 == obj2;

      if (obj1 == obj2)
         return true;

      // convert strings to JSON objects
      if (obj1 instanceof String)
         js1 = getJSONFromString((String) obj1);

      if (obj2 instanceof String)
         js2 = getJSONFromString((String) obj2);

      // A String that parses as JSON is compared structurally, so "{\"a\":1}" equals a JSONObject
      // holding a=1. A String that does not parse is compared as a plain string.
      obj1 = js1 == null ? obj1 : js1;
      obj2 = js2 == null ? obj2 : js2;

      // Exact class match is required, so an Integer 1 and a Long 1 are unequal, and so are a
      // JSONObject and a JSONArray.
      if (obj1.getClass() != obj2.getClass())
         return false;

      if (obj1 instanceof JSONObject)
      {
         JSONObject jsObj1 = (JSONObject) obj1;
         JSONObject jsObj2 = (JSONObject) obj2;
         Set<String> ks1, ks2;

         // key sets must be identical
         ks1 = jsObj1.keySet();
         ks2 = jsObj2.keySet();
         // Equal sizes plus every key of ks1 being in ks2 proves the key sets are identical.
         if (ks1.size() != ks2.size())
            return false;

         // every key in 1 must exist in 2 and the corresponding values must be
         // equal.
         for (String key : ks1)
         {
            if (!ks2.contains(key))
               return false;

            // values must be equal. recurse if necessary.
            if (!ObjectsAreEqual(jsObj1.get(key), jsObj2.get(key)))
               return false;
         }
      }
      else if (obj1 instanceof JSONArray)
      {
         JSONArray jsArr1 = (JSONArray) obj1;
         JSONArray jsArr2 = (JSONArray) obj2;

         // arrays must be the same size
         if (jsArr1.size() != jsArr2.size())
            return false;

         // every element must be equal, array ordering is NOT disregarded
         int nItems = jsArr1.size();
         for (int i = 0; i < nItems; i++)
         {
            // Order matters: [1,2] and [2,1] are unequal.
            if (!ObjectsAreEqual(jsArr1.get(i), jsArr2.get(i)))
               return false;
         }
      }
      else
      {
         // Leaf values such as numbers, booleans and non-JSON strings use equals(), which stays
         // type-sensitive.
         if (!obj1.equals(obj2))
            return false;
      }

      return true;
   }

   /**
    * Convert Date object to UTC string value for JSON
    * @param date Date object
    * @returns UTC string value for JSON
    */
   public static String convertDateToString(Date date)
   {
      return DateHelper.convertDateToUTCString(date);
   }

   /**
    * Convert UTC string value from JSON to a Java Date object.
    * @param dateString UTC string value
    * @returns Date object
    */
   public static Date convertStringToDate(String dateString) throws ParseException
   {
      return DateHelper.convertUTCStringToDate(dateString);
   }

   /**
    * Convert a value to a JSON-compatible value. Dates become UTC strings,
    * arrays become JSONArrays, numbers and booleans are kept and anything
    * else is converted to its string form.
    * @param obj the value to convert.
    * @param wantArrayForNull if true, and obj is null, an empty JSONArray will
    * be generated. If false, NULL will be generated.
    * @returns JSON-compatible converted value
    */
   public static Object convertObject2JSONValue(Object obj, boolean wantArrayForNull)
   {
      if (obj == null)
      {
         if (wantArrayForNull)
            return new JSONArray();
         return null;
      }

      if (obj instanceof java.util.Date)
         return convertDateToString((java.util.Date) obj);

      // Works for primitive and object arrays alike through reflection; nested arrays become
      // nested JSONArrays.
      if (obj.getClass().isArray())
      {
         int len = Array.getLength(obj);
         JSONArray jsonArr = new JSONArray(len);
         for (int i = 0; i < len; i++)
            jsonArr.add(convertObject2JSONValue(Array.get(obj, i), false));
         return jsonArr;
      }

      if (obj instanceof Number || obj instanceof Boolean)
         return obj;

      // Any other type, such as a Character or an arbitrary object, is stored as its toString()
      // text.
      return obj.toString();
   }

   /**
    * Write indent amount to string buffer
    * @param buf string buffer
    * @param level indent level
    */
   private static void indent(StringBuffer buf, int level)
   {
      // Appends one tab per level; zero or a negative level adds nothing.
      while (level-- > 0)
         buf.append("\t");
   }

   /**
    * Write JSON object or array to string buffer, formatting the JSON with indentation
    * @param obj the JSON object or array to be formatted
    * @param buf string buffer
    * @param level indentation level for the current object or array
    */
   @SuppressWarnings("unchecked")
   public static void formatJSON(Object obj, StringBuffer buf, int level) throws JSONException
   {
      if (obj instanceof JSONObject)
      {
         JSONObject jsObj = (JSONObject) obj;

         // '{' for this jsObj
         buf.append("\n");
         indent(buf, level);
         buf.append("{");

         Set<String> keys = jsObj.keySet();
         // A null key set is treated as an empty object.
         int nKeys = keys == null ? 0 : keys.size();

         // output the key name, ':', formatted value, ',' after all but last key
         int i = 0;
         if (keys != null)
         {
            for (String jsKey : keys)
            {
               // key name
               formatJSON(jsKey, buf, level);
               buf.append(":");

               // value
               formatJSON(jsObj.get(jsKey), buf, level + 1);

               // output ',' new line and indent after all but last key
               if (++i < nKeys)
               {
                  // Following keys go on a new line at the object's own level, not at level + 1.
                  buf.append(",").append("\n");
                  indent(buf, level);
               }
            }
         }

         // '}' for the jsObj
         if (nKeys > 1)
         {
            buf.append("\n");
            indent(buf, level);
            buf.append("}");
         }
         else
            buf.append("}");
      }
      else if (obj instanceof JSONArray)
      {
         JSONArray jsArr = (JSONArray) obj;
         int nItems = jsArr == null ? 0 : jsArr.size();

         // '[' for the jsArr
         buf.append("\n");
         indent(buf, level);
         buf.append("[");

         // output each item at the array's own indentation level
         for (int i = 0; i < nItems; i++)
         {
            // Array items keep the array's level, unlike object values, which go one level deeper.
            formatJSON(jsArr.get(i), buf, level);

            // output ',' after all but last key value
            if (i < nItems - 1)
               buf.append(",");
         }

         // ']' for the jsArr
         buf.append("]");
      }
      else if (obj instanceof String)
      {
         // Backslashes and quotes in the contents are escaped.
         buf.append("\"").append(obj.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
      }
      else
         buf.append(obj);
   }

   private static void printUsage()
   {
      System.out.println("Usage:");
      System.out.println("\t/in <JSONstringFile> [/out <formattedJSONStringFile>]");
      System.out.println("\t/help");
      // Exits the JVM with status 0, so any code after a printUsage() call is never reached.
      System.exit(0);
   }

   /**
    * Get text file content as a string.
    * @param fileName the name of the file
    * @return a string representing the file content
    */
   private static String getFile(String fileName) throws IOException
   {
      BufferedReader reader = null;

      try
      {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), RESTConstants.DEFAULT_ENCODING));
         StringBuffer buf = new StringBuffer();
         // The same length is passed to every read, so the buffer size and the read limit must
         // change together.
         char[] data = new char[8196];
         int amtRead = 0;

         amtRead = reader.read(data, 0, 8196);
         while (amtRead != -1)
         {
            buf.append(data, 0, amtRead);
            amtRead = reader.read(data, 0, 8196);
         }

         // Trimming strips leading whitespace so that getJSONFromString can detect a leading '['.
         return buf.toString().trim();
      }
      finally
      {
         if (reader != null)
            try
            {
               reader.close();
            }
            catch (Exception e)
            {}
      }
   }

   /**
    * Get the value associated with a key, if it exists
    */
   public static Object get(JSONObject jsObj, String key)
   {
      // A missing key or a null object returns null, the same as a key whose stored value is null.
      if ((jsObj == null) || !jsObj.containsKey(key))
         return null;
      try
      {
         return jsObj.get(key);
      }
      catch (JSONException e)
      {
         return null;
      }
   }

   /**
    * Add obj to the end of the JSONArray, if obj is not null.
    */
   public static void addNonNullToJSONArray(JSONArray array, Object obj)
   {
      // The array must be non-null whenever obj is non-null, otherwise add throws.
      if (obj != null)
         array.add(obj);
   }

   /**
    * Main method.
    * 
    * @param args
    *           command line arguments
    */
   public static void main(String[] args)
   {
      OutputStreamWriter writer = null;

      try
      {
         // get command line parameters
         VWCommandLineArgs c = new VWCommandLineArgs(args);
         // If "h" or "?" is present, printUsage ends the process, so nothing after this runs.
         if (c.isPresent("h") || c.isPresent("?"))
            printUsage();

         // read the input file and format it.
         String formatFile = c.getParameter("in");
         if (formatFile == null)
            printUsage();

         String json = getFile(formatFile);
         // Invalid JSON gives null; formatJSON then appends "null" and that is what gets printed
         // and written.
         Object obj = getJSONFromString(json);
         StringBuffer buf = new StringBuffer();
         JSONUtils.formatJSON(obj, buf, 0);
         json = buf.toString();
         System.out.println(json);

         // write the formatted file, if an output file name is provided
         String outFile = c.getParameter("out");
         if (outFile != null)
         {
            writer = new OutputStreamWriter(new FileOutputStream(outFile), RESTConstants.DEFAULT_ENCODING);
            writer.write(json);
            // The writer is closed only on success; if write throws, the stream stays open and the
            // exception is just printed.
            writer.close();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

}
