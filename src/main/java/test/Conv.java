/*
 * Rewrites HTML pages in a directory tree so that each object element is emitted by an external
 * script instead of inline markup. change walks the tree recursively and hands every .html or .htm
 * file to replaceContent. replaceContent reads the page once, keeps ordinary lines in a page
 * buffer, and collects the lines of each object block as document.write statements. Afterwards it
 * overwrites the page with the buffer and writes one .js file per block beside it.
 */
package test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

public class Conv {

	/*
	 * Moves each <object> block of the file into its own .js file written with
	 * document.write, and puts a script tag referencing it in its place.
	 */
	protected static void replaceContent(String filename, String name)
	{
		// The page is rewritten in place, so the output path is the same path that is read.
		String desfile = filename;
		FileInputStream in = null;
		BufferedReader buf = null;
		String tempstr = "";
		PrintWriter pageWriter = null;
		PrintWriter scriptWriter = null;
		String line = "";
		int objIdx = 0;
		boolean blockOpened = false;
		boolean blockUnclosed = false;
		
		boolean skip = false;
		// Numbering restarts at 1 for each page, so the blocks of a.html become a.html1.js,
		// a.html2.js and so on.
		int fileIdx = 1;
		
		
		
		StringBuffer strbuf = new StringBuffer();
		StringBuffer tmpCopy = new StringBuffer(1024);
		
		// Each finished block is stored in v as a map holding the script path under "filename" and
		// its document.write text under "str".
		HashMap ht = new HashMap();
		Vector v = new Vector();
		
		try{
			
		   File inf = new File(filename);
		   in = new FileInputStream(inf);

		   buf = new BufferedReader(new InputStreamReader(in));

		   
		   while(buf.ready()){
			   		
				   line = buf.readLine();
				   if(line == null)
				   {
					   continue;
				   }
			   		tempstr = line;
				   
				   // A commented-out object tag is copied unchanged and never starts a block.
				   if(tempstr.toLowerCase().trim().indexOf("<!--<object") != -1)
				   {
					   strbuf.append(line+"\n");
					   continue;
				   }
				   
				   objIdx = tempstr.toLowerCase().indexOf("<object");
				  
				   // A line belongs to a block if it opens one or if the previous block line had
				   // no closing tag.
				   if(objIdx != -1 ||  blockOpened == true || blockUnclosed == true)
				   {
					   if(tempstr.toLowerCase().indexOf("<object") != -1)
					   {
						   // The tag replaces the whole block in the page. Its src uses only the
						   // file name, while the script is written under the page's full path
						   // plus the index, so the relative reference points to the same
						   // directory.
						   strbuf.append("<script language='javascript' src='"+name+(fileIdx)+".js'></script>");
					   }
					   
						blockOpened = false;
						blockUnclosed = false;
				
					
					   if((tempstr.toLowerCase().trim().indexOf("<object")) != -1)
					   {
						   blockOpened = true;
						   
					   }
					   // Without a closing tag on this line, blockUnclosed keeps the following lines
					   // inside the block.
					   if((tempstr.toLowerCase().trim().indexOf("</object>")) == -1 )
					   {
						   blockUnclosed = true;
						   
					   }
					   
					
					   
					   // Double quotes become single quotes so the line fits inside the
					   // double-quoted argument; for example <param name="a"> is written as
					   // document.write("<param name='a'>");.
					   line = line.replace('"', '\'');
					   tmpCopy.append("document.write(\""+line+"\");"+"\n");
					   
					   // On the closing tag the collected text is saved and tmpCopy is emptied for
					   // the next block.
					   if (tempstr.toLowerCase().trim().indexOf("</object>") != -1) 
				       {
						        ht = new HashMap();
						        ht.put("filename",filename+(fileIdx)+".js");
						        ht.put("str",tmpCopy.toString());
						        
						        v.add(ht);
						        tmpCopy.setLength(0);
						        blockOpened = false;
						        
						       
						        fileIdx++;
						   						   
				       }
					   
				   }

				   else
				   {
					   	
					   strbuf.append(line+"\n");
					   
				   }
 
		    }
		   buf.close();
	   }
	   catch(Exception e){
		   System.out.println(e.getMessage());
		   // a page that could not be read whole is left as it is
		   return;
	   }
	   
	   
	   try
	   {
		   pageWriter = new PrintWriter(new BufferedWriter(new FileWriter(desfile,false)));
		   

		   pageWriter.println(strbuf.toString());
		   System.out.println(strbuf.toString());
		  
		   
		   for(int i=0; i < v.size(); i++){
			    ht = (HashMap)v.get(i);
			  
			    // Each block goes to its own file, replacing any existing file of that name.
			    scriptWriter = new PrintWriter(new BufferedWriter(new FileWriter((String)ht.get("filename"),false)));

				   scriptWriter.println((String)ht.get("str"));
				   scriptWriter.flush();

				   scriptWriter.close();
		   }
		   
	 
		   

	   }
	   catch(Exception pe)
	   {
		   System.out.println("PRINTWRITE ERROR : " + pe.getMessage() );
	   }
	   finally
	   {
		   // Closing happens here even when writing a script file failed part way.
		   if(pageWriter != null)
		   {
			   pageWriter.flush();
			   pageWriter.close();
		   }
		   
		   if(scriptWriter != null)
		   {
			   scriptWriter.flush();
			   scriptWriter.close();
		   }
	   }
   }
   
   public static void change(String path)
   {	
   	/*디렉토리 경로*/
	
	File file = new File(path);
	File[] files = file.listFiles();
	
	for(int i=0;i<files.length;i++)
	{	
		String pathtoprint = files[i].getPath();
		String fileext = files[i].getName();
		
		try
		{
			// A failure on one page is printed and the walk continues with the next entry.
			if(	(fileext.endsWith(".html")) 
				|| (fileext.endsWith(".htm")) )
			{
				replaceContent(files[i].getPath(), files[i].getName());
			}
		}
		
		catch(Exception ex)
		{
			System.out.println(ex);
		}
		
		// Subdirectories are descended into, so every page below the starting path is processed.
		if(files[i].isDirectory() == true)
		{
			change(pathtoprint);
		}
		
	}
   }
   

   public static void main(String[] args)
   {	
       String path = "D:\\Projects\\KoFIU\\ctrPrj\\strpc\\info_str";
	   change(path);
   }
}
