package com.calterex.IPSPreview;

import android.util.Log;

import java.util.ArrayList;

/*
 * IPS wrapper: runs the native IPS process with a list of command line arguments.
 */

public final class IPS
{
    public static final String STATE = "ips-state";
    private static final String TAG = "IPS";
	private boolean libLoaded = false;
    private String inputFile = null;
    private String workingDirectory = null;
    private IPSProcessState ipsProcessState;
    
    private ArrayList<String> arglist;

    /**
     * Both constructors throw if the native library cannot be loaded.
     */
    public IPS() throws Exception
    {
        loadLibrary();
        arglist = new ArrayList<String>();       
    }
    
    public IPS(String ...argv) throws Exception
    {
        loadLibrary();
        arglist = new ArrayList<String>();
        for (String arg : argv)
        {
            // Empty strings are dropped; a null argument throws NullPointerException.
            if (arg.length() > 0)
            {
                arglist.add(arg);
            }
        }
    }
	private void loadLibrary() throws Exception {
        // Keep a state object that is already assigned; create one only when none exists.
        if(ipsProcessState == null){
            ipsProcessState = new IPSProcessState();
        }
	    if (libLoaded == false) {
	        try {
	            System.loadLibrary("IPS");
	        } catch (Throwable t) {
             // Any Throwable, such as UnsatisfiedLinkError, becomes a checked Exception carrying
             // only its message.
             throw new Exception("Unable to load JNI component for IPS: " + t.getMessage());
	        }
	        libLoaded = true;
	    }
	}
    
	/** 
	 * Add one or more command line argument (file/parameter) as a string 
	 * to the list which represents the complete command line. 
	 * Empty strings are skipped.
	 * @param argv <code>String</code>.
	 * one or more files/parameters(separated by commas).
	 */

	    public void addArg(String ...argv)
	    {
		   for (String arg : argv)
		    {
			    if (arg.length() > 0)
			    {
				    arglist.add(arg);
			    }
		    }
	    }
	    
	    
	    /** 
	     * set input file  
	     * @param myInputFile <code>String</code> input file name including the full/absolute
	     * path.
	     */
		public void setInputFile(String myInputFile)
		{
			inputFile = myInputFile;
		} 
		
		
		/** 
	     * set working directory path
	     * @param myWorkingDirectory <code>String</code> output directory including the full/absolute
	     * path.
	     */
		public void setWorkingDir(String myWorkingDirectory)
		{
		    workingDirectory = myWorkingDirectory;
		}		 
		

		public void setJobCancel(boolean cancel)
		{
			// exec resets this flag to false before each run, so a cancel set before exec has no
			// effect.
			ipsProcessState.jobCancel = cancel;
		}			
		

	    /**
	     * Native entry point; a return of 0 means the native run finished.
	     */
	    private native int runIPS(String[] argv);	
		

	    public int exec() 
	    {
	        // Return codes: 2 is success, 5 is failure; every failing path yields 5.
	        int rval = 5; // FAILED
	        String[] argvn = new String[arglist.size()];
	        
	        for (int i = 0; i < arglist.size(); i++)
	        {
	            argvn[i] = arglist.get(i);
	        }

	        if (arglist.size() > 0 ) 
	        {
        		// Clear a cancel left over from an earlier job.
        		ipsProcessState.jobCancel = false;
	            if (this.runIPS(argvn) == 0)
	            {		
	                // Exit code 0 counts as success only if pageCount is above zero.
	                if(ipsProcessState.pageCount > 0){
	                    Log.d(TAG, "IPS success with total page count of " + ipsProcessState.pageCount +
                                "; ipsRunMode is "+ ipsProcessState.getRunMode());
	                    rval = 2;// success
	            	}
	                else{
                        Log.e(TAG, "IPS failed to generate output.");
	            	    rval = 5;//Fail when command is 0 and output is 0 pages
	            	}
	            }
	            else //IPS returned non-zero
	            {
	            	rval = 5; //FAIL
	            }
	            
	        }
            else
            {	
            	rval = 5;//FAIL, no arguments
            }
	        // The result is recorded on every path, including the no-argument case.
	        ipsProcessState.ipsRunMode.set(rval);
	        return rval;
	    }

    /**
     * Replaces the state built in the constructor; later exec and setJobCancel calls use this
     * object.
     */
    public void setIPSProcessState(IPSProcessState ipsProcessState) {
        this.ipsProcessState = ipsProcessState;
    }

	public IPSProcessState getProcessState(){
		return ipsProcessState;
	}
}
