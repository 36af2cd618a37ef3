package norvino;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class Norvino
{
    public static boolean isPassed(String text)
    {
        // matches() must cover the whole text, so the surrounding groups let "Completed:" appear
        // anywhere.
        return text.matches("(.*)Completed:(.*)");
    }

    public static String getLink(String link)
    {
        String result = "";

        try
        {
            //create the java URL
            URL resultURL = new URL(link);

            //read from the URL

            Scanner in = new Scanner(resultURL.openStream());

            while (in.hasNextLine())
            {
                String line = in.nextLine();
                // Lines are joined with no separator, so the page becomes one line and the "." in
                // isPassed can match across all of it.
                result = result + line;
            }

            in.close();
        }
        catch(MalformedURLException me)
        {
            System.err.println(me);
        }
        catch(IOException ioe)
        {
            System.err.println(ioe);
        }
        
         // Returns "" if the URL cannot be opened, or whatever was read before an I/O error.
         return result;
    }

    public static void printToResultFile(String result, String FileName)
    {
        try
        {
            //the true will append the new data
            String output = result + "\n";

            File resultFile = new File(FileName);
            // Opens in append mode, so the XML is built up across the calls in main and their
            // order matters.
            FileWriter fw = new FileWriter(resultFile, true);
            fw.write(output);//appends the string to the file
            fw.close();
        }
        catch(IOException iox)
        {
            System.err.println(iox);
        }
    }
    
    
    
    
      public static void removeResultFile(String FileName)
     {
          try
          {
              File fileTemp = new File(FileName);
              if(fileTemp.exists())
              {
                  //file exists, so remove it
                  fileTemp.delete();
              }
         }
          catch (Exception e)
          {
              e.printStackTrace();
         }
     }
     
     
      public static String setFileName(String FileName)
     {
          String tempFile = FileName;
          int done = 0;
          int count = 0;
          String strCount = "0";
          
          //prefix a counter to the name until no file with that name exists
          while (done!=1)
          {
              //increment count
               count++;
               //only using the incremented count.
               //and convert it to a string
               strCount = Integer.toString(count);
               // The counter goes in front of the name, e.g. "1result.xml", then "2result.xml",
               // and the first name with no existing file is returned.
               tempFile = strCount+FileName;
               
               
               try
               {
                   File f = new File(tempFile);
                   if (!f.exists())
                   {
                       //will exit the loop
                       done = 1;
                   }
             }
              catch (Exception e)
              {
                  e.printStackTrace();
             }
        } 
          
           return tempFile;
     }

    //escape text so it can be placed inside XML content or attributes
    private static String escapeXml(String text)
    {
        // Ampersands must be replaced first, otherwise the "&" inside the entities added by the
        // later replacements would be escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    public static void main(String[] args)
    {
        // Expects at least two arguments, the host and the script path.
        String host = args[0];
        String script = args[1];
        String FileName = "result.xml";
        
        // A fresh file per run keeps the appending writes below from mixing with an earlier run's
        // output.
        FileName = setFileName(FileName);
        
        String link = "http://" + host + "/" + script;
        
        
        String link_result = getLink(link);
       
        
       
        //Start of string we are looking for!!
        String start = "<a href=";
        String stop = "\"";
        
        // For `<a href="/r/1">` the start index plus 9 points at the "/" after the quote.
        int StartPos = link_result.indexOf(start);
        
        // add 9 to StartPos to skip past "<a href=" and the opening quote
        StartPos = StartPos + 9;
       
        int StopPos = link_result.indexOf(stop, StartPos);
  
       
       // with no link on the page (or no page at all) the report is just the host
       String report = link_result.contains(start) && StopPos >= 0 ? link_result.substring(StartPos, StopPos) : "";
       
       //format report link, so it does not just have the relative path
       report = "http://" + host + report;

       
       System.out.println(host);
       System.out.println(script);
       System.out.println(report);
       
       
       
       // Exactly one testcase is always written, because the two branches below are complementary.
       String ToFile = "<testsuite tests=\"1\">\n";
       printToResultFile(ToFile, FileName);
       
      
       if(isPassed(link_result))
       {
           ToFile = "<testcase classname=\"JAuto\" name=\"" + escapeXml(script) + "\"/>\n";
           printToResultFile(ToFile, FileName);
        }
       
       
       if(!isPassed(link_result))
       {
           ToFile = "<testcase classname=\"JAuto\" name=\"" + escapeXml(script) + "\">\n"
           + "<failure type=\"Failed\">" + escapeXml(report) + "</failure>"
           + "</testcase>"; 
           printToResultFile(ToFile, FileName);
        }
       
       
       ToFile = "</testsuite>";
       printToResultFile(ToFile, FileName);
    }
}
