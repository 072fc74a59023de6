package app.share.bean;

/**
 * Creator handed to ShareProcessBean's constructor. The bean does not read it, so it declares no
 * members.
 */
public interface ShareProcessCreator {
}
