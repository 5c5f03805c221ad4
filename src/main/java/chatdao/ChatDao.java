package chatdao;

import androidx.room.Dao;

/**
 * Room access to ChatEntity rows of ChatDatabase. No code queries them yet, so it declares no
 * queries.
 */
@Dao
public interface ChatDao {
}
