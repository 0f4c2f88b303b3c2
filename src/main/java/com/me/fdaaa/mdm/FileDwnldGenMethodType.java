/*
 * Defines a file-download generation method identified by a byte type. process normalises the
 * input text, lets the implementation build a FileDwnldIoModel through processFdiom, hands the
 * result to postProc and returns the model's output. Exceptions thrown by processFdiom are logged
 * and swallowed, and the normalised input then comes back instead. getImpl resolves a type byte to
 * an implementation class through the environment, which must be an FdAaaMdmEnvImpl.
 */
package com.me.fdaaa.mdm;

import com.me.dmj.core.serialize.ByteAble;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;

public interface FileDwnldGenMethodType extends ByteAble {

	abstract byte getType();

	abstract FileDwnldIoModel build(FileDwnldIoModel.Builder fio);

	default String process(FdaaaMdmUtil instance , String input , Object... additionalParams) {

		FileDwnldIoModel fdiom = null;
		// MessageFormat fills {1} with a literal "{0}": this type's name is fixed into the
		// message, and the placeholder is left for secureLog to fill with the input.
		String logMsg = MessageFormat.format( "---{0} call start input:{1}---" , this , "{0}" );
		FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , "FileDwnldGenMethodType" , "processA1" , logMsg , input );
		FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , "FileDwnldGenMethodType" , "processA2" , "additionalParams:{0}" , Arrays.toString( additionalParams ) );
		 
		// Puts the device udid placeholder before the auth token, so "...%authtoken%%deviceudid%"
		// becomes "...%deviceudid%%authtoken%". The next line moves %deviceudid% ahead of
		// "&service=mdm" the same way.
		input = input.replace("%authtoken%%deviceudid%", "%deviceudid%%authtoken%");
		input = input.replace("&service=mdm%deviceudid%%authtoken%","%deviceudid%&service=mdm%authtoken%");
		if (input.contains("api/v1/mdm/getmfiles/")) {
			FDAAAutil.LOGGER.log(Level.WARNING, "input contains getmfiles" );
			FdaaaMdmUtil.secureLog(FDAAAutil.LOGGER, "FileDwnldGenMethodType", "processA00", "getmfiles present : {0}", input);
			// Every occurrence of the getmfiles path is rewritten to getmemdmfiles before the
			// implementation sees the input.
			input = input.replace("api/v1/mdm/getmfiles/","api/v1/mdm/getmemdmfiles/");
			FdaaaMdmUtil.secureLog(FDAAAutil.LOGGER, "FileDwnldGenMethodType", "processA01", "getmemdmfiles conversion : {0}", input);
		}
		logMsg = MessageFormat.format( "---{0} call start general pre-processed input:{1}---" , this , "{0}" );

		FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , "FileDwnldGenMethodType" , "general pre-processA1" , logMsg , input );

		try {

		    final FileDwnldIoModel.Builder fdiomB = processFdiom( instance , input , additionalParams );
			if (fdiomB != null) {
				fdiom = fdiomB.build();
				FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , fdiom.getClass().getName() , "FileDwnldIoModel" , "{0}" , fdiom );
			}

		} catch (Exception e) {
			FDAAAutil.REGEX_LOGGER.log( Level.SEVERE , null , e );

		} finally {
			// Runs even when processFdiom threw or returned null; fdiom is then null and the
			// default postProc does nothing.
			postProc( instance , fdiom );
		}
		
		if (fdiom != null) {
			logMsg = MessageFormat.format( "---{0} call end output:{1}---" , this , "{0}" );

			FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , "FileDwnldGenMethodType" , "processB1" , logMsg , fdiom.getOutput() );
			FdaaaMdmUtil.secureLog( FDAAAutil.REGEX_LOGGER , "FileDwnldGenMethodType" , "processB2" , "additionalParams:{0}" , Arrays.toString( additionalParams ) );
	
			return fdiom.getOutput();
		}else {
			// The value returned here is the pre-processed input, not the caller's original
			// string.
			return input;
		}

	}

	abstract< T extends FileDwnldIoModel > FileDwnldIoModel.Builder processFdiom(FdaaaMdmUtil instance , String input , Object[] additionalParams) throws Exception ;

	/**
	 * The default passes a built model to the FdaaaMdmUtil instance's collect and skips the call
	 * when either the instance or the model is null.
	 */
	default<T extends FileDwnldIoModel> void postProc(FdaaaMdmUtil instance , T fdiom) {
		// to be overridden
		if( instance == null || fdiom == null) {
			return ;
		}
		instance.collect( fdiom );
	}

	/**
	 * The class argument is ignored; the strictness is the method's own type byte.
	 */
	default byte getStrictnessConfig(Class< ? extends ByteAble > clazz) {
		return getType();
	}

	static Class< ? extends FileDwnldGenMethodType > getImpl( final byte type ) {

		// The cast throws ClassCastException if the environment is not an FdAaaMdmEnvImpl; the
		// result is the class of whatever instance the environment maps the byte to.
		final FileDwnldGenMethodType genMethod = ( (FdAaaMdmEnvImpl) FdaaaFactoryProvider.getFdEnv() ).getFileDwnldGenMethodType( type );

		return genMethod.getClass();
	}
}
