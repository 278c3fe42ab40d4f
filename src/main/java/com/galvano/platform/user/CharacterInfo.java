package com.galvano.platform.user;

/**
 * Holds one character's fields. All but the extra info are fixed at construction and have no
 * setters.
 */
public class CharacterInfo {
	private String mCharacterId;
	private String mServerId;
	private String mName;
	private String mJob;
	private int mLevel;
	/**
	 * Stays null until setExtraInfo is called, since the constructor never sets it.
	 */
	private String mExtraInfo;

	/**
	 * 캐릭터 정보를 생성한다.
	 * 
	 * @param characterId
	 *            캐릭터아이디
	 * @param serverId
	 *            서버아이디
	 * @param name
	 *            캐릭터이름
	 * @param job
	 *            직업
	 * @param level
	 *            레벨
	 */

	public CharacterInfo(final String characterId, final String serverId, final String name, final String job,
			final int level) {
		super();
		// Values are stored as passed, with no null or range checks.
		this.mCharacterId = characterId;
		this.mServerId = serverId;
		this.mName = name;
		this.mJob = job;
		this.mLevel = level;
	}

	/**
	 * 추가 캐릭터 정보를 설정한다.
	 * 
	 * @param extraInfo
	 *            추가 정보
	 * @return {@link CharacterInfo}
	 */
	public CharacterInfo setExtraInfo(final String extraInfo) {
		this.mExtraInfo = extraInfo;
		// Returns this so the call can be chained straight after the constructor.
		return this;
	}

	/**
	 * @return 캐릭터아이디
	 */
	public String getCharacterId() {
		return mCharacterId;
	}

	/**
	 * @return 서버아이디
	 */
	public String getServerId() {
		return mServerId;
	}

	/**
	 * @return 캐릭터이름
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return 직업
	 */
	public String getJob() {
		return mJob;
	}

	/**
	 * @return 레벨
	 */
	public int getLevel() {
		return mLevel;
	}

	/**
	 * 추가 캐릭터 정보
	 * 
	 * @return 추가 캐릭터 정보
	 */
	public String getExtraInfo() {
		return mExtraInfo;
	}

}
