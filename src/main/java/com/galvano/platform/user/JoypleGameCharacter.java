/*
 * Holds one game character: an immutable id, server, name, job and level, plus a changeable
 * extra-info string that starts empty. The package-private isEqulCharacter overloads compare it
 * field by field, either with another character or with a JoypleGameCharacterInfo, treating null
 * strings as empty. getHeaderValue renders the character id as a header fragment.
 */
package com.galvano.platform.user;

import com.galvano.platform.account.model.JoypleGameCharacterInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 게임 캐릭터 정보를 담고 있는 클래스입니다.
 */


public class JoypleGameCharacter {
  private final int mLevel;
  private final String mCharacterId;
  private final String mServerId;
  private final String mName;
  private final String mJob;

  /**
   * Defaults to empty, so a character built without setExtraInfo compares equal to one whose extra
   * info is null or empty.
   */
  private String mExtraInfo = "";

  /**
   * 게임 캐릭터 정보를 입력 받는 객체를 생성합니다.
   *
   * @param characterId 게임 캐릭터 아이디
   * @param serverId    서버 아이디
   * @param name        캐릭터 이름
   * @param job         캐릭터 직업
   * @param level       캐릭터 레벨
   */
  public JoypleGameCharacter(String characterId, String serverId, String name, String job, int level) {
    mCharacterId = characterId;
    mServerId = serverId;
    mName = name;
    mJob = job;
    mLevel = level;
  }

  /**
   * 추가 정보를 세팅합니다.
   *
   * @param extraInfo character 추가 정보
   */
  public void setExtraInfo(String extraInfo) {
    // null is accepted here; isEqulCharacter treats it as empty.
    mExtraInfo = extraInfo;
  }

  public String getCharacterId() {
    return mCharacterId;
  }

  public String getServerId() {
    return mServerId;
  }

  public String getName() {
    return mName;
  }

  public String getJob() {
    return mJob;
  }

  public int getLevel() {
    return mLevel;
  }

  public String getExtraInfo() {
    return mExtraInfo;
  }

  /**
   * The level and every string field must match, and nulls count as empty. The exceptions are this
   * object's character id and server id: they are the receivers of equals, so they must be
   * non-null. Example: a local name of null and an argument name of "" are equal.
   */
  boolean isEqulCharacter(JoypleGameCharacter character) {
    if (character == null)
      return false;

    String cid = character.getCharacterId() == null ? "" : character.getCharacterId();
    String serverId = character.getServerId() == null ? "" : character.getServerId();
    String name = character.getName() == null ? "" : character.getName();
    String job = character.getJob() == null ? "" : character.getJob();
    String extraInfo = character.getExtraInfo() == null ? "" : character.getExtraInfo();

    return mLevel == character.getLevel()
        && mCharacterId.equals(cid)
        && mServerId.equals(serverId)
        && (mName == null ? "" : mName).equals(name)
        && (mJob == null ? "" : mJob).equals(job)
        && (mExtraInfo == null ? "" : mExtraInfo).equals(extraInfo);
  }

  /**
   * Applies the same rule as the overload above, here to character info taken from the profile's
   * game list.
   */
  boolean isEqulCharacter(JoypleGameCharacterInfo character) {
    if (character == null)
      return false;

    String cid = character.getCharacterId() == null ? "" : character.getCharacterId();
    String serverId = character.getServerId() == null ? "" : character.getServerId();
    String name = character.getName() == null ? "" : character.getName();
    String job = character.getJob() == null ? "" : character.getJob();
    String extraInfo = character.getExtraInfo() == null ? "" : character.getExtraInfo();

    return mLevel == character.getLevel()
        && mCharacterId.equals(cid)
        && mServerId.equals(serverId)
        && (mName == null ? "" : mName).equals(name)
        && (mJob == null ? "" : mJob).equals(job)
        && (mExtraInfo == null ? "" : mExtraInfo).equals(extraInfo);
  }

  public String getHeaderValue() {
    String characterId = mCharacterId;
    try {
      // URL-encodes the id so that separators in it cannot break the header value. For example, "a
      // b;c" gives "character_id=a+b%3Bc;". If the encoding is rejected, the raw id is kept.
      characterId = URLEncoder.encode(characterId, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

    return "character_id=" + characterId + ";";
  }

  @Override
  public String toString() {
    return "JoypleGameCharacter{" +
        "mCharacterId='" + mCharacterId + '\'' +
        ", mServerId='" + mServerId + '\'' +
        ", mName='" + mName + '\'' +
        ", mJob='" + mJob + '\'' +
        ", mLevel=" + mLevel +
        ", mExtraInfo='" + mExtraInfo + '\'' +
        '}';
  }
}
