/*
 * Collects selector text in one buffer and uses a small state machine so that conditions and the
 * words OR and AND alternate. Property builders call append to add a condition. or() and and() arm
 * the joining word, and build() returns the text. OR() and AND() merge a whole other builder in as
 * a group in parentheses.
 */
package fip.utils.core.jms.property.selector;

import static com.google.common.base.Preconditions.checkState;

public final class SelectorBuilder {
	static final char OPEN_BRACKET = '(';
	static final char APOSTROPHE = '\'';
	static final char CLOSE_BRACKET = ')';

	private static final String OR = " OR ";
	private static final String AND = " AND ";

	private enum State {

		/**
		 * EMPTY and READY_TO_BUILD can be built or joined. OR and AND mean a joining word is
		 * pending and a condition must come next. The operation text is what append writes before
		 * the condition, and EMPTY writes nothing.
		 */
		EMPTY(true, ""), READY_TO_BUILD(true, null), OR(false, " OR "), AND(false, " AND ");

		private final boolean canBuild;
		private final String operation;

		State(boolean canBuild, String operation) {
			this.canBuild = canBuild;
			this.operation = operation;
		}

		public boolean canBuild() {
			return canBuild;
		}

		public String operationRepresentation() {
			return operation;
		}
	}

	private static StringBuilder brackets(StringBuilder stringBuilder) {
		return stringBuilder.insert(0, OPEN_BRACKET).append(CLOSE_BRACKET);
	}

	private final StringBuilder builder = new StringBuilder();
	private State state = State.EMPTY;

	SelectorBuilder() {
	}

	public String build() {
		// On an EMPTY builder this returns an empty string. A pending or() or and() makes it throw
		// IllegalStateException.
		checkState(state.canBuild(), "Can not build selector at %s state", state);
		return builder.toString();
	}

	public SelectorBuilder OR(SelectorBuilder another) {
		checkState(state.canBuild(), "Can not apply OR at %s state", state);
		checkState(another.state.canBuild(), "Can not apply OR at %s state", another.state);
		return applyOperation(another, OR);
	}

	public SelectorBuilder AND(SelectorBuilder another) {
		checkState(state.canBuild(), "Can not apply AND at %s state", state);
		checkState(another.state.canBuild(), "Can not apply AND at %s state", another.state);
		return applyOperation(another, AND);
	}

	/**
	 * Add next sub-selector to selector, which will be applied with OR-operation
	 * 
	 * @return {@link ChooseProperty}
	 */
	public ChooseProperty or() {
		checkState(state.canBuild(), "Can not add 'or' at %s state", state);
		// On an empty builder the state stays EMPTY, so a loop may call or() before every
		// condition, the first included. Two passes give A OR B with no leading OR.
		if (state == State.READY_TO_BUILD) {
			state = State.OR;
		}
		return new ChooseProperty(this);
	}

	/**
	 * Add next sub-selector to selector, which will be applied with AND-operation
	 * 
	 * @return {@link ChooseProperty}
	 */
	public ChooseProperty and() {
		checkState(state.canBuild(), "Can not add 'and' at %s state", state);
		if (state == State.READY_TO_BUILD) {
			state = State.AND;
		}
		return new ChooseProperty(this);
	}

	SelectorBuilder append(StringBuilder condition) {
		// Rejects two conditions in a row with no or() or and() between them.
		checkState(state != State.READY_TO_BUILD, "Invalid builder state=%s!", state);

		builder.append(state.operationRepresentation()).append(condition);
		state = State.READY_TO_BUILD;
		return this;
	}

	/**
	 * With a holding DDID=1 and b holding MTID=2 OR MTID=3, a.AND(b) leaves a as (DDID=1) AND
	 * (MTID=2 OR MTID=3). brackets edits another.builder in place, so the other builder's text
	 * also gains the parentheses. When one side is empty, operation is not written.
	 */
	private SelectorBuilder applyOperation(SelectorBuilder another, String operation) {
		if (state == State.EMPTY) {
			if (another.state == State.EMPTY) {
				return this;
			} else {
				builder.append(brackets(another.builder));
				state = State.READY_TO_BUILD;
			}
		} else {
			if (another.state == State.EMPTY) {
				brackets(builder);
			} else {
				brackets(builder).append(operation).append(brackets(another.builder));
			}
		}
		return this;
	}
}
