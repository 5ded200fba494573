package com.elratia.network.gui.mapcenter.treegraph;

import java.util.Objects;

/**
 * Contains a comment for an HSTreeGraphCommentCell
 *
 */
public class HSTreeGraphCommentObject extends HSTreeGraphCellObject
{
  private String comment;
  /**
   * Each instance takes the next value of this counter as its ID, so two separately built comment
   * objects are never equal, even when their text matches.
   */
  private static int count = 0;
  private int commentID;

  /**
   * Construct an empty comment object
   */
  public HSTreeGraphCommentObject()
  {
    super();
    commentID = count++;
  }


  /**
   * Construct a comment object with a comment string
   *
   * @param comment
   */
  public HSTreeGraphCommentObject(String comment)
  {
    super();
    this.comment = comment;
    commentID = count++;
  }


  /**
   * Gets the comment
   *
   * @return String
   */
  public String getComment()
  {
    return comment;
  }


  /**
   * Sets the comment
   *
   * @param comment
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }


  /**
   * Returns the names of any methods that should not be used
   * in the serialization of this class.
   */
  public String[] doNotInvoke()
  {
    // Only the comment text is serialized. Product and system IDs are left out, so the inherited
    // equals cannot be used to match comments.
    return new String[] {"getProxy", "getConnected", "getProductIID", "getSystemIID"};
  }


  public String toString()
  {
    return comment;
  }


  public int hashCode()
  {
    return commentID;
  }


  public boolean equals(Object o)
  {
    if(o == null || !(o instanceof HSTreeGraphCommentObject))
      return false;

    // Equal objects must have the same ID, so the text check only matters when the same object is
    // compared with itself after a change. The text is not part of the hash.
    return ((HSTreeGraphCommentObject)o).commentID == this.commentID && Objects.equals(comment, ((HSTreeGraphCommentObject)o).comment);
  }
}
