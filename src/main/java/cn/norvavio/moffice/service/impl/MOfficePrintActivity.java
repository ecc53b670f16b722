package cn.norvavio.moffice.service.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import cn.norvavio.core.runtime.Platform;

public class MOfficePrintActivity extends Activity {
    PrintJob mPrintJob;
    boolean mStart = false;
    /**
     * Both static fields are set by the caller before this activity starts; the adapter is cleared
     * in finish(), so each launch must set it again.
     */
    public static PrintAttributes.MediaSize mMediaSize = PrintAttributes.MediaSize.ISO_A4;
    public static PrintDocumentAdapter mAdapter = null; 
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ); 
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        mStart = false;
        Handler handler = new Handler();
        // The print call is put off 500 ms after onCreate rather than made at once.
        handler.postDelayed( new Runnable() {
            
            @Override
            public void run()
            {
                print();
            }
        }, 500 );// 毫秒
    }
    
    void print()
    {
        
        PrintDocumentAdapter mAdp= mAdapter;
        // With no adapter set, there is nothing to print and the activity closes.
        if( mAdp == null )
        {
            finish();
            return;
        }
       
        PrintManager pm = (PrintManager)this.getSystemService( Context.PRINT_SERVICE );
        mPrintJob = pm.print( "print", mAdp,
                new PrintAttributes.Builder()
                .setColorMode( PrintAttributes.COLOR_MODE_COLOR )
                .setMediaSize( mMediaSize )
                .setMinMargins( PrintAttributes.Margins.NO_MARGINS ).build() );
        // Set only after print() has been called, so the onResume that follows onCreate returns
        // early.
        mStart = true;
        if( mPrintJob == null )
        {
            finish();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if( !mStart )
            return;
        try
        {
            // Blocks the main thread for 500 ms before the job state is read.
            Thread.sleep( 500 );
        }
        catch( InterruptedException e )
        {
            e.printStackTrace();
        }
        if( mPrintJob != null )
        {
            boolean failed =            mPrintJob.isFailed();            
            boolean queued =            mPrintJob.isQueued();
            boolean started =           mPrintJob.isStarted();           
            boolean completed=          mPrintJob.isCompleted();           
            boolean blocked =           mPrintJob.isBlocked();            
            // A toast shows only if the job reached one of these states; otherwise the activity
            // closes silently.
            if( failed || queued || started || completed || blocked )
            {
                String msg = Platform.getResourceManager().getString( failed ? "public_print_failed" : "public_print_has_start" );
                Toast toast = Toast.makeText( getApplicationContext(), msg, Toast.LENGTH_SHORT );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                toast.show();
            }
            
        }
        finish();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Whenever the activity is stopped, it finishes.
        finish();
    }
    
    public void finish()
    {
        mAdapter = null;
        super.finish();
    }
}
