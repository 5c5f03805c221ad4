package chatdao;

import androidx.room.Dao;

/**
 * Room access to MessageEntity rows of ChatDatabase. No code queries them yet, so it declares no
 * queries.
 */
@Dao
public interface MessageDao {
}
