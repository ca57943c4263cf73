package util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import util.a.y.preview.ImagePreviewView;
import util.output.DrawTarget;
import util.alphabet.Category;
import util.alphabet.StyleConfig;
import util.presets.StringTable;

@SuppressWarnings("deprecation")
public class SizedDialogFragment extends DialogFragment {

	//Class name for logging
	private final static String TAG = SizedDialogFragment.class.getSimpleName();
	
	//Privates
	private int dialogWidth;
	private int dialogHeight;
	private ImagePreviewView contentView;
	
	//Configuration, render settings and host
	private WeakReference<StyleConfig> controller;
	private DrawTarget settings;
	private Context hostActivity;

	//Tables used to decode stored strings
	private static int charOffset;
	private static byte[] byteTable;

	static {
		initByteTable();
		initCharOffset();
	}
	    
	/**
	 * =======================================================================
	 * 
	 * REQUIRED SUPPORT CLASS METHODS
	 * 
	 * =======================================================================
	 */

    /**
     * This method receives rendering settings configured for the destination
     * for which preview is created
     * 
     * @param newSettings Destination settings data
     */
	private void applySettings(final DrawTarget newSettings) {
		//Store render settings
		settings = newSettings;  
    }

	/**
	 * =======================================================================
	 * 
	 * INITIALIZER INSTANCE PROVIDER
	 * 
	 * =======================================================================
	 */
	
	/**
	 * Create and configure new instance of self
	 * 
	 * @param destinationConfig Rendering settings object
	 * 
	 * @return Dialog fragment configured with the rendering settings
	 */
	public static SizedDialogFragment newInstance(DrawTarget destinationConfig){
		
		SizedDialogFragment fragment = new SizedDialogFragment();
		//Set render settings for dialog
		fragment.applySettings(destinationConfig);		
		//Return configured object instance
		return fragment;
	}
	
	/**
	 * =======================================================================
	 * 
	 * EXTERNAL CONTROL
	 * 
	 * =======================================================================
	 */

	/**
	 * Set type of page to use for rendering on this view
	 * 
	 * @param newMode page mode
	 */
	public void setMode(int newMode){
		//Check if controller exists and dialog mode
		if(controller.get() != null){
			//In dialog mode only
			if(controller.get().isVisible()){
				throw new IllegalArgumentException(StringTable.getInstance().getText04());
			}
		}
		//Check if controller exists and centered mode
		if((controller.get() != null)&&(controller.get().isCentered())){
			//Centered preview accepts both modes
			if((newMode != 0)&&(newMode != 1)){
				throw new IllegalArgumentException(StringTable.getInstance().getText03());
			}
		}else{
			//Otherwise accept only single mode
			if(newMode != 0){
				throw new IllegalArgumentException(StringTable.getInstance().getText02());
			}
		}
		//Directly pass in the mode
		if(contentView != null){
			//Change mode to the requested type
			contentView.setPage(newMode);
		}
	}
	
	/**
	 * Pause the content shown by the preview object
	 * 
	 */
	public void pauseContent(){
		if(contentView != null){
			contentView.simulateSwipe();
		}
	}
	
	/**
	 * Resume display of the content
	 * 
	 */
	public void resumeContent(){
		if(contentView != null){
			contentView.restart();
		}
	}
	
	/**
	 * Send simulated tap event to the preview object; not supported for
	 * restricted configurations
	 */
	public void dismissContent() throws UnsupportedOperationException
	{
	    if((controller.get() != null)&&(controller.get().getCategory() == Category.RESTRICTED)){
			throw new UnsupportedOperationException(StringTable.getInstance().getText57());
	    }
	    if(contentView != null){
	    	contentView.simulateTap();
	    }
	}

    /**
     * =======================================================================
     * 
	 * OVERRIDDEN FRAGMENT LIFE CYCLE METHODS START HERE
     * 
     * =======================================================================
     */

    /* (non-Javadoc)
    * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
    */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Create weak reference to singleton controller
		controller = new WeakReference<StyleConfig>(StyleConfig.getInstance());
		//Retain fragment instance across configuration changes
		setRetainInstance(true);
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		hostActivity = getActivity();
	
		//If controller exists
		StyleConfig storage = controller.get();
		if(storage == null)
		{
			return null;
		}
		//When editable, scale the preferred size to the display
		if(storage.isEditable())
		{
			//Window manager for gathering information on the display and current window
			String lookupName = decodeChars("", 296, 2, 6, false).intern();
			Object result;
			try{
				result = Class.forName(decodeBytes((byte)(byteTable[52] + 1), (byte)byteTable[15], (byte)byteTable[52]))
						.getMethod(decodeBytes((byte)byteTable[15], (byte)-byteTable[52], (byte)-byteTable[4]), String.class)
						.invoke(hostActivity, new Object[]{lookupName});
			}catch(Throwable e){
				Throwable cause = e.getCause();
				if(cause != null){
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(e);
			}
			WindowManager wm = (WindowManager)result;
			//Metrics
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int maxHeight = metrics.heightPixels;
			int maxWidth = metrics.widthPixels;
			
			//Set size of dialog when editor mode is enabled
			try{
			storage.setPreferredWidth((float)((int)(maxWidth * storage.getWidthFactor())));
			storage.setPreferredHeight((float)((int)(maxHeight * storage.getHeightFactor())));
			
			}catch(IllegalArgumentException e){
				//Keep the stored size when it is rejected
			}
		}
		
		//Read stored sizes
		dialogWidth = (int)storage.getPreferredWidth();
		dialogHeight = (int)storage.getPreferredHeight();
		
		//Configure content page view (contains rendered preview of the content)
		contentView = new ImagePreviewView(getActivity(), settings);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.layoutPage(dialogWidth, dialogHeight);
		
		//Apply dialog size
		Dialog dialog = getDialog();
		if(dialog != null){
			//Prevent additional banners from impacting total available size
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		}
		
		//Watch for size changes of the content view
		watchLayoutSize();

		if(Build.VERSION.SDK_INT >= 11){
			if(contentView != null){
				contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
							int oldTop, int oldRight, int oldBottom) {
						//Request size adjustment
					    watchLayoutSize();
			   		}
			   });
			}
		}
		
		//Return content view
		return contentView;
	}
	
	/**
     * Watch for layout changes and adjust the dialog size once the size changed
     * 
     */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void watchLayoutSize(){
		//If content was resized internally
		if(contentView == null){
			return;
		}
		//Obtain current view size
		final int initialHeight = contentView.getHeight();
		final int initialWidth = contentView.getWidth();
		//Attach top level on global change listener and observe the width
		contentView.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout(){
		    	if(contentView != null){
			        int newHeight = contentView.getHeight();
			        int newWidth = contentView.getWidth();
			        
			        boolean requestLayout = false;
			        //If layout size changed in any way
			        if(((newHeight != initialHeight)&&(newWidth != initialWidth))||
			        	((newHeight != initialHeight)&&(newWidth == initialWidth))||
			        	((newHeight == initialHeight)&&(newWidth != initialWidth))
			        	){
			        	requestLayout = true;
			        }
			        //Request adjustments if size change occurred
			        if(requestLayout){
			        	//Remove the observer
			        	if (Build.VERSION.SDK_INT < 16) {
			        		contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            } else {
			            	contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            }
			        	//Adjust the layout
			        	updateDialogSize();
			        }
		    	}
		   }
		});
	}

    /**
     * Helper method used to adjust size of content view
     * 
     */
	private void updateDialogSize(){
		//Error check
		StyleConfig storage = controller.get(); 
		if(storage == null){
			return;
		}
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		//Extracting dialog from the fragment
		Dialog dialog = getDialog();
		if(storage.isEditable()){
			if(dialog != null){
				Window window = dialog.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				
				String lookupName = decodeChars("", 296, 2, 6, false).intern();
				Object result;
				try{
					result = Class.forName(decodeBytes((byte)(byteTable[52] + 1), (byte)byteTable[15], (byte)byteTable[52]))
							.getMethod(decodeBytes((byte)byteTable[15], (byte)-byteTable[52], (byte)-byteTable[4]), String.class)
							.invoke(hostActivity, new Object[]{lookupName});
				}catch(Throwable e){
					Throwable cause = e.getCause();
					if(cause != null){
						throw sneakyThrow(cause);
					}
					throw sneakyThrow(e);
				}
				WindowManager wm = (WindowManager)result;
				//Metrics
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				int maxHeight = metrics.heightPixels;
				int maxWidth = metrics.widthPixels;
				
				dialogWidth = (int)(maxWidth * storage.getWidthFactor());
				dialogHeight = (int)(maxHeight * storage.getHeightFactor());
			
				//Devices with density scale of 0.75 use additional reduction in portrait orientation
				Resources resources;
				try{
					resources = (Resources)Class.forName(decodeBytes((byte)(byteTable[52] + 1), (byte)byteTable[15], (byte)byteTable[52]))
							.getMethod(decodeBytes((byte)11, (byte)-byteTable[52], (byte)36), (Class[])null)
							.invoke(hostActivity, (Object[])null);
				}catch(Throwable e){
					Throwable cause = e.getCause();
					if(cause != null){
						throw sneakyThrow(cause);
					}
					throw sneakyThrow(e);
				}
				DisplayMetrics dm = resources.getDisplayMetrics();
				if(dm.density == 0.75){
					try{
						resources = (Resources)Class.forName(decodeBytes((byte)(byteTable[52] + 1), (byte)byteTable[15], (byte)byteTable[52]))
								.getMethod(decodeBytes((byte)11, (byte)-byteTable[52], (byte)36), (Class[])null)
								.invoke(hostActivity, (Object[])null);
					}catch(Throwable e){
						Throwable cause = e.getCause();
						if(cause != null){
							throw sneakyThrow(cause);
						}
						throw sneakyThrow(e);
					}
					if(resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						dialogWidth = (int)(maxWidth * 0.7);
						dialogHeight = (int)(maxHeight * 0.7);
					}
				}
				//Apply the configured width and height values to the content view size
				ViewGroup.LayoutParams cvLayout = contentView.getLayoutParams();
				cvLayout.width = dialogWidth;
				cvLayout.height = dialogHeight;
				contentView.setLayoutParams(cvLayout);
				
				try{
					storage.setPreferredHeight((float)dialogHeight);
					storage.setPreferredWidth((float)dialogWidth);
				}catch(IllegalArgumentException e){
					//Keep the stored size when it is rejected
				}
				
				//Apply stored screen size values
				contentView.setRange(dialogWidth, dialogHeight);

				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
			    	@Override
					public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
						final int KEYCODE_BACK_AKSW = 4;
						if (keyCode == KEYCODE_BACK_AKSW) {
							//Close activity hosting the dialog
							getActivity().finish();
							//Consume this event
							return true;
						}
						return false;
					}
				});
				
				//Redraw content one more time
				contentView.activate();
				contentView.invalidate();
				
				return;
			}
		}	
		//Refresh size
		try{
			if(contentView.getHeight() > 0){
				storage.setPreferredHeight((float)contentView.getHeight());
			}
			if(contentView.getWidth() > 0){
				storage.setPreferredWidth((float)contentView.getWidth());
			}
		}catch(IllegalArgumentException e){
			//Redraw content without applying the size
			contentView.activate();
			contentView.invalidate();
			return;
		}
		
		//Apply stored screen size values
		try{
			contentView.setRange(contentView.getWidth(), contentView.getHeight());
		}catch(IllegalArgumentException e){
			//Keep the previous size when it is rejected
		}

		//Redraw content one more time
		contentView.activate();
		contentView.invalidate();
	}

	
    /* (non-Javadoc)
     * @see android.app.DialogFragment#onDestroy()
     */
	@Override
	public void onDestroy() {
		//Release resource consuming preview objects
		contentView.release();
		contentView = null;
		super.onDestroy();
	}

	/**
	 * Process any changes to activity configuration here
	 */
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		if(controller.get() != null){
			if(!controller.get().isEditable()){
				//Reset the layout listener observer
				watchLayoutSize();
			}
		}
		updateDialogSize();
	}

	/**
	 * Decode a string from character data
	 */
	private static String decodeChars(String data, int shift, int rotation, int length, boolean reverse){
		char[] source = data != null ? data.toCharArray() : null;
		char[] result = new char[length];
		for(int i = 0; i < length; i++){
			result[i] = (char)(shift + source[i]);
			result[i] -= charOffset;
		}
		//Rotate the decoded characters
		if(rotation > 0){
			char[] copy = new char[length];
			System.arraycopy(result, 0, copy, 0, length);
			System.arraycopy(copy, 0, result, length - rotation, rotation);
			System.arraycopy(copy, rotation, result, 0, length - rotation);
		}
		if(reverse){
			char[] reversed = new char[length];
			for(int i = 0; i < length; i++){
				reversed[i] = result[length - i - 1];
			}
			result = reversed;
		}
		return new String(result);
	}

	static void initCharOffset(){
		charOffset = 186;
	}

	/**
	 * Decode a string from the byte table
	 */
	private static String decodeBytes(byte lengthKey, int startKey, int index){
		int length = 23 - lengthKey;
		int value = 104 - startKey;
		byte[] table = byteTable;
		index += 4;
		int count = 0;
		byte[] out = new byte[length];
		int previous = 0;
		int step = 0;
		boolean emit;
		if(table == null){
			previous = index;
			step = value;
			emit = false;
		}else{
			emit = true;
		}
		while(true){
			if(emit){
				out[count++] = (byte)value;
				index++;
				if(count == length){
					return new String(out, 0);
				}
				previous = value;
				step = table[index];
				emit = false;
				continue;
			}
			value = previous + -step - 8;
			emit = true;
		}
	}

	private static void initByteTable(){
		byteTable = new byte[]{};
	}

	/**
	 * Rethrow a throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

}
