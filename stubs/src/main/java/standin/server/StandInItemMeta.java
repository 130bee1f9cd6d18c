// Stand-in item meta of the stand-in server: name, lore, custom model data and enchantments.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    @Override
    public boolean hasDisplayName() {
        return this.displayName != null && !this.displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return this.lore != null;
    }

    @Override
    public List<String> getLore() {
        return this.lore == null ? null : new ArrayList<>(this.lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return this.customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        return this.customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(this.enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The flag is ignored and true is always returned; Bukkit's meta refuses a level outside
        // the enchantment's range unless the flag is set, returning false.
        this.enchants.put(ench, level);
        return true;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta meta = (StandInItemMeta) super.clone();
            meta.enchants = new LinkedHashMap<>(this.enchants);
            return meta;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInItemMeta)) {
            return false;
        }
        StandInItemMeta meta = (StandInItemMeta) obj;
        return Objects.equals(this.displayName, meta.displayName) && Objects.equals(this.lore, meta.lore)
                && Objects.equals(this.customModelData, meta.customModelData) && this.enchants.equals(meta.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.displayName, this.lore, this.customModelData, this.enchants);
    }

}
