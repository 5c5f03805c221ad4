package chatentity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The second table of ChatDatabase. No code reads or writes its rows yet, so it holds only its
 * key.
 */
@Entity
public class MessageEntity {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public MessageEntity() {
    }
}
