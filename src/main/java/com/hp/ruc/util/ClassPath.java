/*
 * Splits the java.class.path system property once, when the class loads, into canonical paths of
 * existing files and of existing directories, each directory path ending in the separator. Entries
 * that are neither a file nor a directory, or that fail canonicalisation, are skipped silently.
 * Instance methods share these static lists and expose them only through iterators that refuse
 * removal.
 */
package com.hp.ruc.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ClassPath {

	private final static String path = 
        System.getProperty("java.class.path", "");
        
	/**
	 * Shared by every instance; all keeps file and directory entries together in class path order.
	 */
	private final static ArrayList all = new ArrayList(), 
        directories = new ArrayList(), files = new ArrayList();
        
	static { // Initialize the structures on class load
    
		StringTokenizer st = 
            new StringTokenizer(path, File.pathSeparator);
            
		while(st.hasMoreElements()) {

			try {

				String next = st.nextToken().trim();
				File file = new File(next);

				if (file.isFile()) {
				
					String name = file.getCanonicalPath();
					all.add(name);
					files.add(name);
					
				}
                
				else if (file.isDirectory()) {
                
					String name = file.getCanonicalPath();
					// Ensures every directory entry ends in the separator, e.g. /lib becomes
					// /lib/.
					if (!name.endsWith(File.separator))
						name += File.separator;

					all.add(name);
					directories.add(name);
                    
				}

			} 

			catch (Exception e) {}

		}
        
	}

	public String getClassPath() 
    {
		return path;
	}
	
	public Iterator getDirectoryIterator() 
    {
		return new PathIterator(directories.iterator());
	}
	
	public Iterator getFileIterator() 
    {
		return new PathIterator(files.iterator());
	}

	public Iterator getClassPathIterator() 
    {
		return new PathIterator(all.iterator());
	}
	
	/**
	 * Wraps the list iterator so callers cannot use remove to alter the shared lists.
	 */
	private class PathIterator implements Iterator 
    {
		Iterator it;
		
		public PathIterator(Iterator it) {
			this.it = it;
		}

		public boolean hasNext() {
			return it.hasNext();
		}
		
		public Object next() {
			return it.next();
		}
        
		public void remove() {
			throw new UnsupportedOperationException();
		}
        
	}
	
}
