package com.me.fdaaa.mdm;

import java.util.ArrayList;
import java.util.List;

/**
 * The input and output of one url rewrite, with the matchers it ran: each matcher's regex type
 * and match count.
 */
public abstract class FileDwnldIoModel {

	private final String input;
	private final String output;
	private final List< String > matchers;

	protected FileDwnldIoModel( Builder builder ) {
		this.input = builder.input;
		this.output = builder.output;
		this.matchers = new ArrayList<>( builder.matchers );
	}

	public String getInput() {
		return input;
	}

	public String getOutput() {
		return output;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{input=" + input + ", output=" + output + ", matchers=" + matchers + "}";
	}

	public abstract static class Builder {

		private String input;
		private String output;
		private final List< String > matchers = new ArrayList<>();

		public Builder setInput( String input ) {
			this.input = input;
			return this;
		}

		public String getInput() {
			return input;
		}

		public Builder setOutput( String output ) {
			this.output = output;
			return this;
		}

		public String getOutput() {
			return output;
		}

		/**
		 * A matcher that could not be made is recorded as null.
		 */
		public Builder addMatcher( FdaaaMdmUtil.FileDwnldUrlMatcherApi matcher ) {
			matchers.add( matcher == null ? null : matcher.getMatchRegexType().getName() + ":" + matcher.getMatchCount() );
			return this;
		}

		public abstract FileDwnldIoModel build();

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
