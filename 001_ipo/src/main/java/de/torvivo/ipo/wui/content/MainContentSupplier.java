/*
 * Turns persisted plans into display records for the web UI. It fetches the most recent or most
 * wanted plans from the DAO and converts each non-removed plan into a PlanDto, adding an execution
 * count taken from the statistics manager. It can also update a list that is already shown, in
 * place. Both the DAO and the statistics manager are injected through setters and must be set
 * before any list method runs, because conversion calls the statistics manager for every plan.
 */
package de.torvivo.ipo.wui.content;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.service.StatisticsManager;
import de.torvivo.ipo.wui.dto.PlanDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class MainContentSupplier {
	IpoDao ipoDao;
	StatisticsManager statisticsManager;

	public IpoDao getIpoDao() {
		return ipoDao;
	}
	
	public void setIpoDao(IpoDao ipoDao) {
		this.ipoDao = ipoDao;
	}

	public List<PlanDto> getMostRecent() {
		List<IpoPlan> mostRecent = getIpoDao().getMostRecentPlans(-1);
		return asPlanDtos(mostRecent);
	}

	/**
	 * Removed plans are skipped, so the result can be shorter than the input, and an empty input
	 * gives an empty list. A missing update date falls back to the creation date. The execution
	 * count is set only when the statistics value is non-blank, so a blank one leaves the DTO
	 * default; a non-numeric value throws NumberFormatException.
	 */
	public List<PlanDto> asPlanDtos(List<IpoPlan> ipoPlans) {
		List<PlanDto> planDtos = new ArrayList<>();
		for (IpoPlan ipoPlan : ipoPlans) {
			if(ipoPlan.isRemoved()) {
				continue;
			}
			PlanDto planDto = new PlanDto();
			planDto.setAuthor(ipoPlan.getUser().getNickname());
			planDto.setName(ipoPlan.getShortname());
			planDto.setCreationDate(ipoPlan.getCreationDate());
			planDto.setUpdateDate(
					ipoPlan.getUpdateDate() != null ? ipoPlan.getUpdateDate()
							: ipoPlan.getCreationDate());
			planDto.setDescription(ipoPlan.getDescription());
			planDto.setId(ipoPlan.getId());
			planDto.setVersion(ipoPlan.getVersion() + "");
			String execs = getStatisticsManager().get(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, planDto.getId());
			if(execs != null && execs.trim().length() > 0) {
				planDto.setExecutions(Integer.parseInt(execs));
			}
			planDtos.add(planDto);
		}
		return planDtos;
	}

	public List<PlanDto> getMostWanted() {
		List<IpoPlan> mostWanted = getIpoDao().getMostWantedPlans(-1);
		return asPlanDtos(mostWanted);
	}

	public StatisticsManager getStatisticsManager() {
		return statisticsManager;
	}

	public void setStatisticsManager(StatisticsManager statisticsManager) {
		this.statisticsManager = statisticsManager;
	}

	/**
	 * Finds the newest update date in the shown list, using the creation date where none is set.
	 * It then passes the ids and that time in milliseconds to the DAO. Each returned plan's DTO
	 * has its properties copied onto the matching object already in the list, so holders of the
	 * list see the changes. Starting from epoch 0 means an empty list queries with time 0.
	 */
	public void refreshList(List<PlanDto> currentResults) {
		List<Long> ids = new ArrayList<Long>();
		Date newest = new Date(0);
		Map<Long, PlanDto> dtoById = new HashMap<>();

		for (PlanDto dto : currentResults) {
			ids.add(dto.getId());
			Date planDate = dto.getUpdateDate() != null ? dto.getUpdateDate() : dto.getCreationDate();
			
			if(planDate.after(newest)) {
				newest = planDate;
			}

			dtoById.put(dto.getId(), dto);
		}

		List<IpoPlan> newPlans = ipoDao.getModificationsSince(ids, newest.getTime());
		if (newPlans == null || newPlans.isEmpty()) {
			return;
		}

		List<PlanDto> newDtos = asPlanDtos(newPlans);
		for (PlanDto newDto : newDtos) {
			PlanDto dtoInList = dtoById.get(newDto.getId());
			try {
				// A failed copy is printed and skipped, so the remaining plans are still updated.
				BeanUtils.copyProperties(dtoInList, newDto);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
